/*
 * Shows the canbus command menu, which is built only after the connected canbus reports its type.
 * onResume asks for canbus data and subscribes to two event types. The first report with a
 * supported type builds the menu, and CanbusListUpdater hands it to the UI thread. If nothing
 * arrives, a one-minute ManagedTimer shows a failure text through CanbusTimeoutUpdater. Taps reach
 * handleMenuItem, which opens the diagnostics view or a mileage dialog, or builds a
 * CanbusCommandEvent and posts it. The helper classes read fetchingText, adapter, fetchTimer,
 * eventRouter and canbusType directly, so those fields are package-visible.
 */
package com.zenvolio.service.settings.views;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.CanFmsDiagnosticsEvent;
import com.zenvolio.service.event.types.CanFmsEvent;
import com.zenvolio.service.event.types.CanbusCommandEvent;
import com.zenvolio.service.event.types.RemoteEvent;
import com.zenvolio.service.event.types.RequestCanbusDataEvent;
import com.zenvolio.service.service.views.ServiceItem;
import com.zenvolio.service.util.dialog.DialogLauncher;
import com.zenvolio.service.util.service.BaseFragment;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;
import com.zenvolio.service.util.widget.ItemListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CanbusSettingsFragment extends BaseFragment
	implements EventObserver, TimerListener
{
	/**
	 * Action ids stored in CanbusMenuItem; handleMenuItem compares them by equality, so each value
	 * must stay distinct.
	 */
	private static final int ITEM_DIAGNOSTICS = -1;
	private static final int ITEM_SET_MILEAGE = 0;
	private static final int ITEM_CLEAR_MEMORY = 1;
	private static final int ITEM_ACTIVATE_PTO = 2;
	private static final int ITEM_DEACTIVATE_PTO = 3;
	private static final int ITEM_REBOOT = 4;
	
	/**
	 * CRLF terminator appended to every command string, both here and in MileageConfirmListener.
	 */
	public static final String LINE_END = "\r\n";
	
	private FWController controller;
	EventService eventRouter;
	TextView fetchingText;
	ItemListAdapter adapter;
	ManagedTimer fetchTimer;
	
	/**
	 * Set by loadCanbusMenu to "squarell" or "cango" and null until the first supported report;
	 * the command builders here and in MileageConfirmListener choose their strings by it.
	 */
	String canbusType;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.canbus_settings, container, false);
		fetchingText = (TextView)view.findViewById(R.id.fetchingCanbusDataText);
		// The waiting text stays visible until CanbusListUpdater hides it or the timeout replaces
		// its text.
		fetchingText.setVisibility(View.VISIBLE);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		controller = FWController.getInstance();
		eventRouter = FWController.getInstance().getEventService();
		// The adapter starts without items, and event() uses a non-zero count as the sign that the
		// menu was already built.
		adapter = new ItemListAdapter(getActivity(), R.layout.default_list_entry, null, new CanbusLabelProvider(this));
		adapter.setBackgroundResource(R.drawable.settings_background);
		
		ListView settingsList = (ListView)getView().findViewById(R.id.canbus_settings_list);
		settingsList.setAdapter(adapter);
		settingsList.setOnItemClickListener(new CanbusItemClickListener(this));
		
		// Reports a failure if no canbus data has arrived within a minute
		fetchTimer = new ManagedTimer(this, "FETCH_CANBUS_DATA", 60000L);
		// Started once per activity creation; in this code only CanbusListUpdater stops it, so if
		// data never arrives it fires and the failure text appears.
		fetchTimer.start();
		
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume()
	{
		if(eventRouter != null)
		{
			if(!FWController.getInstance().isRemoteDevice())
			{
				// Only a local device sends this request, wrapped in a RemoteEvent, with true here
				// and false in onPause; on a remote device nothing is requested.
				RequestCanbusDataEvent e = new RequestCanbusDataEvent(true, -1L);
				eventRouter.postEvent(18, new RemoteEvent(51, e));
			}
			// Types 34 and 55 are the two that event() handles; onPause removes this observer
			// again.
			eventRouter.addObserver(this, new int[] { 34, 55 });
		}
		
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		if(eventRouter != null)
		{
			if(!FWController.getInstance().isRemoteDevice())
			{
				RequestCanbusDataEvent e = new RequestCanbusDataEvent(false, -1L);
				eventRouter.postEvent(18, new RemoteEvent(51, e));
			}
			eventRouter.removeObserver(this);
		}
		
		super.onPause();
	}
	
	/**
	 * Returns null for a null or unsupported type and leaves canbusType unchanged. Otherwise it
	 * records the type and returns four common entries, plus the two PTO entries for cango.
	 * Example: "squarell" gives diagnostics, set mileage, clear memory and reboot; "cango" gives
	 * those four and then activate and deactivate PTO.
	 */
	private List loadCanbusMenu(String canbusType)
	{
		if(canbusType == null) return null;
		if((!"squarell".equals(canbusType)) && (!"cango".equals(canbusType))) return null;
		this.canbusType = canbusType;
		
		List items = new ArrayList();
		items.add(new CanbusMenuItem(ITEM_DIAGNOSTICS, R.string.settingsCanbusShowDiagnosticsCanbus));
		items.add(new CanbusMenuItem(ITEM_SET_MILEAGE, R.string.settingsCanbusSetMileage));
		items.add(new CanbusMenuItem(ITEM_CLEAR_MEMORY, R.string.settingsCanbusClearMemory));
		items.add(new CanbusMenuItem(ITEM_REBOOT, R.string.settingsCanbusRebootDevice));
		if("cango".equals(canbusType))
		{
			items.add(new CanbusMenuItem(ITEM_ACTIVATE_PTO, R.string.settingsCanbusActivatePTO));
			items.add(new CanbusMenuItem(ITEM_DEACTIVATE_PTO, R.string.settingsCanbusDeactivatePTO));
		}
		return items;
	}
	
	/**
	 * Dispatches on the item's action id. Diagnostics and set mileage act directly and leave cce
	 * null. The other actions build a command whose strings depend on canbusType, then share the
	 * posting step at the end.
	 */
	void handleMenuItem(CanbusMenuItem item)
	{
		CanbusCommandEvent cce = null;
		if(ITEM_DIAGNOSTICS == item.getActionId())
		{
			// If no diagnostics service item is found, the tap does nothing.
			ServiceItem serviceItem = controller.findServiceItem("diagnostics", true);
			if(serviceItem != null)
			{
				Bundle arguments = new Bundle();
				arguments.putString("current_view", "view_canbus");
				controller.launchServiceItem(serviceItem, true, arguments);
			}
		}
		else if(ITEM_ACTIVATE_PTO == item.getActionId())
		{
			cce = new CanbusCommandEvent(2, new String[]
					{ "DCMD,#maskp,pto=0" + LINE_END });
		}
		else if(ITEM_DEACTIVATE_PTO == item.getActionId())
		{
			cce = new CanbusCommandEvent(3, new String[]
					{ "DCMD,#maskp,pto=1" + LINE_END });
		}
		else if(ITEM_CLEAR_MEMORY == item.getActionId())
		{
			String[] commandStrings = null;
			if("squarell".equals(canbusType))
			{
				commandStrings = new String[] { "SqResetSV,1,256" + LINE_END };
			}
			else if("cango".equals(canbusType))
			{
				commandStrings = new String[] { "DCMD,#clrmem" + LINE_END };
			}
			// Stored values per service that are cleared together with the canbus memory
			Map targets = new HashMap();
			List fms = new ArrayList();
			fms.add("versioninfo");
			fms.add("firstDriverId");
			fms.add("lastrecord");
			fms.add("lasttfu");
			fms.add("lastteh");
			fms.add("lastodo");
			fms.add("communication.data");
			targets.put("com.zenvolio.service.fms.FmsService", fms);
			List drivingstyle = new ArrayList();
			drivingstyle.add("summaries_FMS");
			drivingstyle.add("lastfms");
			targets.put("com.zenvolio.service.drivingstyle.DrivingStyleService", drivingstyle);
			List adapterservice = new ArrayList();
			adapterservice.add("fms.odometer");
			targets.put("com.zenvolio.service.adapter.DeviceAdapter", adapterservice);
			// Only this command passes the targets map with true as the last argument;
			// MileageConfirmListener passes its single target with false.
			cce = new CanbusCommandEvent(1, commandStrings, targets, true);
		}
		else if(ITEM_REBOOT == item.getActionId())
		{
			String[] commandStrings = null;
			if("squarell".equals(canbusType))
			{
				commandStrings = new String[] { "SqResetSV,1,512" + LINE_END };
			}
			else if("cango".equals(canbusType))
			{
				commandStrings = new String[] { "DCMD,#reset" + LINE_END };
			}
			// Reboot carries command strings only, with no targets.
			cce = new CanbusCommandEvent(4, commandStrings);
		}
		else if(item.getActionId() == ITEM_SET_MILEAGE)
		{
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
			dialogBuilder.setTitle(R.string.settingsCanbusEnterMileage);
			EditText input = new EditText(getActivity());
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setRawInputType(3);
			dialogBuilder.setView(input);
			// MileageConfirmListener builds and posts the command when OK is pressed; cancel just
			// closes the dialog.
			dialogBuilder.setPositiveButton(R.string.ok, new MileageConfirmListener(this, input));
			dialogBuilder.setNegativeButton(R.string.cancel, null);
			dialogBuilder.show();
		}
		if(cce != null)
		{
			if(eventRouter != null)
			{
				// Posted locally on the remote device, otherwise forwarded to it
				if(FWController.getInstance().isRemoteDevice())
				{
					eventRouter.postEvent(52, cce);
				}
				else
				{
					eventRouter.postEvent(18, new RemoteEvent(52,
							cce));
				}
				// The confirmation appears only when a command was built and an event service
				// exists.
				DialogLauncher.showDialogWithTimeout(R.string.warning, R.string.settingsCanbusCommandSent, R.string.ok,
						5000);
			}
		}
	}
	
	@Override
	public int getTitleResId()
	{
		return R.string.configurationServiceName;
	}
	
	@Override
	public int getSubtitleResId()
	{
		return R.string.settingsSubTitleCanbus;
	}
	
	@Override
	public void event(int type, Event event)
	{
		// Both handled types carry the same kind of data map. The early returns stop once the
		// adapter holds items, so the first report that yields a menu fills the list. Reports
		// without a type or with an unsupported one leave the list empty, and later reports are
		// still checked.
		Map canFmsData = null;
		if(type == 34)
		{
			if(adapter.getCount() > 0) return;
			CanFmsEvent cfe = (CanFmsEvent)event;
			canFmsData = cfe.getCanFmsData();
		}
		else if(type == 55)
		{
			if(adapter.getCount() > 0) return;
			CanFmsDiagnosticsEvent cfde = (CanFmsDiagnosticsEvent)event;
			canFmsData = cfde.getCanFmsData();
		}
		
		if(canFmsData != null)
		{
			String canbusType = (String)canFmsData.get("canbusType");
			List menuItems = loadCanbusMenu(canbusType);
			// The list is changed on the UI thread; with a null activity, after detach, the built
			// menu is dropped.
			if((menuItems != null) && (getActivity() != null)) getActivity().runOnUiThread(new CanbusListUpdater(this, menuItems));
		}
	}
	
	@Override
	public void timerUpdate(ManagedTimer timer)
	{
		// The timer callback is forwarded to the UI thread and ignored once the fragment is
		// detached.
		if(getActivity() != null) getActivity().runOnUiThread(new CanbusTimeoutUpdater(this));
	}
}

/*
 * Hosts a grid of the kept attachment files supplied by the attachment service and keeps it up to
 * date. onActivityCreated wires up the service, the adapter and the open and delete listeners that
 * the adapter attaches to every row. onResume and a confirmed delete both reload the list through
 * refreshList.
 */
package com.zenvolio.service.attachments.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.attachments.AttachmentService;
import com.zenvolio.service.util.service.BaseFragment;

/**
 * Fragment that lists the kept attachments.
 *
 * @see AttachmentAdapter
 *
 */
public class AttachmentKeepFragment extends BaseFragment {

	private GridView imageGrid;
	/**
	 * Package-visible so that the click listeners can look up files by position through it.
	 */
	AttachmentAdapter adapter;
	AttachmentService owner;
	View.OnClickListener deleteListener;
	View.OnClickListener openFileListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Needs getView(), which holds the layout returned by onCreateView by the time this runs.
        this.owner = FWController.getInstance().getAttachmentService();
        adapter = new AttachmentAdapter(this);
        imageGrid = (GridView) getView().findViewById(R.id.imageList);
        imageGrid.setAdapter(adapter);
        openFileListener = new OpenFileListener(this);
        deleteListener = new DeleteClickListener(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.attachments_keep_list, container, false);
    }

    @Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Reloads on every resume so the grid reflects the service's current kept files.
		refreshList();
		super.onResume();
	}

	final void refreshList() {
		// Does nothing until onActivityCreated has set both owner and adapter. Setting the items
		// also clears the adapter's thumbnail cache.
		if ((owner != null) && (adapter != null))
			adapter.setItems(owner.getKeptFiles());
	}

    @Override
    public int getTitleResId() {
        return R.string.attachmentsServiceName;
    }

    @Override
    public int getSubtitleResId() {
        return R.string.attachmentsSubTitleKept;
    }
}

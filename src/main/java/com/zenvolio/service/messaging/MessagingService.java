package com.zenvolio.service.messaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.service.FWController;
import com.zenvolio.service.FWLauncher;
import com.zenvolio.service.R;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.activitymanager.Activity;
import com.zenvolio.service.activitymanager.ActivityManager2;
import com.zenvolio.service.adapter.ConnectionState;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.contact.ContactService;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.ActivityStartEvent;
import com.zenvolio.service.event.types.IncomingMessageEvent;
import com.zenvolio.service.event.types.MessageErrorEvent;
import com.zenvolio.service.event.types.MessageReadEvent;
import com.zenvolio.service.event.types.MessageSentEvent;
import com.zenvolio.service.event.types.OutgoingMessageEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.messaging.parser.MessageParser;
import com.zenvolio.service.model.Company;
import com.zenvolio.service.model.Contact;
import com.zenvolio.service.model.messaging.IncomingMessage;
import com.zenvolio.service.model.messaging.OutgoingMessage;
import com.zenvolio.service.notification.sound.SoundNotificationManager;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.util.android.AndroidVersion;
import com.zenvolio.service.util.dialog.DialogLauncher;
import com.zenvolio.service.util.net.HttpUtil;
import com.zenvolio.service.util.time.Clock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The messaging service provides an interface for sending and receiving
 * messages. The messages are stored persistently, shared via the event system
 * and unread incoming messages are announced with a notification.
 */
public class MessagingService
  implements ServiceComponent, ConfigurationObserver, EventObserver
{
  static final Logger LOG = LogManager.createLogger("messaging.MessagingService");

  // persistent store identifiers
  private static final String INCOMING_KEY = "incoming";
  private static final String OUTGOING_KEY = "outgoing";
  private static final String PREDEFINED_KEY = "predefined";
  private static final String PREDEFINED_LAST_MODIFIED_KEY = "predefinedLastModified";

  // sound tag
  private static final String MESSAGING_SOUND_TAG = "MESSAGING";
  public static final int NOTIFY_SOUND_RES_ID = R.raw.notify;

  // configuration identifiers
  private static final String PARAM_SMS_INCOMING = "paramSmsIncoming";
  private static final String PARAM_SMS_OUTGOING = "paramSmsOutgoing";
  private static final String PARAM_SMS_INCOMING_CONTACTS = "paramSmsIncomingContacts";
  private static final String PARAM_SMS_OUTGOING_CONTACTS = "paramSmsOutgoingContacts";
  private static final String PARAM_OPERATOR_INCOMING = "paramOperatorIncoming";
  private static final String PARAM_OPERATOR_OUTGOING = "paramOperatorOutgoing";
  private static final String PARAM_ALERT_REPEAT = "paramAlertRepeat";
  private static final String PARAM_ALERT_REPEAT_TIME = "paramAlertRepeatTime";
  private static final String PARAM_ALERT_PRIORITY_REPEAT = "paramAlertPriorityRepeat";
  private static final String PARAM_ALERT_PRIORITY_REPEAT_TIME = "paramAlertPriorityRepeatTime";
  private static final String PARAM_SMS_CHAR_LIMIT = "paramSmsCharLimit";
  private static final String PARAM_OPERATOR_CHAR_LIMIT = "paramOperatorCharLimit";
  private static final String PARAM_PREDEFINED_UPDATE_URL = "paramPredefinedUpdateURL";
  private static final String PARAM_POPUP_INCOMING_MESSAGE = "paramPopupIncomingMessage";
  private static final String PARAM_ALLOW_KEEP_ATTACHMENTS = "paramAllowKeepAttachments";

  /**
   * Set in start() from the services array; each stays null if no service of that type is passed.
   */
  private EventService eventManager;
  private PersistenceStore persistentStore;
  private AuthenticationService authenticationManager;
  private ContactService contactManager;
  private ActivityManager2 activityManager;
  private DeviceAdapter adapterManager;
  private Context context;

  // parameters
  public boolean smsIncomingEnabled;
  public boolean smsOutgoingEnabled;
  public boolean operatorIncomingEnabled;
  public boolean operatorOutgoingEnabled;

  public boolean smsIncomingContactsOnly;
  public boolean smsOutgoingContactsOnly;

  private boolean alertRepeat;
  private long alertRepeatTime;

  private boolean alertPriorityRepeat;
  private long alertPriorityRepeatTime;

  public int smsCharLimit;
  public int operatorCharLimit;

  private boolean popupIncomingMessage;

  public boolean allowKeepAttachments;

  /**
   * Null means no remote predefined list; the configuration value "none" sets it back to null.
   */
  private String predefinedUrl;

  // state
  private boolean started;
  /**
   * Starts as true, so sounds play until the current activity or an activity-start event says
   * otherwise.
   */
  private boolean soundAlertEnabled = true;
  /**
   * -1 means nothing has been notified since start or the last cancel. updateNotification uses it
   * to decide on the default sound, the popup and the controller update.
   */
  private int lastNotifiedCount = -1;

  /**
   * The notify methods walk this ArrayList with a fail-fast iterator, so listeners must not add or
   * remove themselves from inside a callback.
   */
  private List listeners = new ArrayList();

  @Override
  public String[] getServiceDependencies()
  {
    // start() picks each of these out of its services array by type.
    return new String[] { EventService.class.getName(), PersistenceStore.class.getName(),
        ContactService.class.getName(), AuthenticationService.class.getName(),
        ActivityManager2.class.getName(), DeviceAdapter.class.getName() };
  }

  @Override
  public String getServiceId()
  {
    return MessagingService.class.getName();
  }

  /**
   * Order matters here. Dependencies are resolved first, then listeners get the stored lists.
   * started is set only after updateNotification, so the final loadPredefinedMessagesAsync call is
   * the first one that actually starts a loader. Before start, configurationUpdated only records
   * the URL.
   */
  @Override
  public void start(ServiceComponent[] services, Context context)
  {
    // keep pointer to android context
    this.context = context;

    // find dependencies
    for (int i = 0; i < services.length; i++)
    {
      ServiceComponent service = services[i];
      if (service instanceof EventService)
      {
        eventManager = (EventService) service;
        // This list must hold every event id handled in event(); an id added there must also be
        // added here.
        eventManager.addObserver(this, new int[] { 20, 23, 24, 22, 100, 13, 14 });
      }
      else if (service instanceof PersistenceStore)
      {
        persistentStore = (PersistenceStore) service;
      }
      else if (service instanceof AuthenticationService)
      {
        authenticationManager = (AuthenticationService) service;
      }
      else if (service instanceof ContactService)
      {
        contactManager = (ContactService) service;
      }
      else if (service instanceof ActivityManager2)
      {
        activityManager = (ActivityManager2) service;
      }
      else if (service instanceof DeviceAdapter)
      {
        adapterManager = (DeviceAdapter) service;
      }
    }

    // notify display controllers
    notifyIncomingChanged(getIncomingMessages());
    notifyOutgoingChanged(getOutgoingMessages());

    // clear predefined messages if no url is specified
    if (predefinedUrl == null)
    {
      clearPredefinedMessages();
    }

    // get current soundAlertEnabled
    Activity activity = activityManager.getCurrentActivity();

    if (activity != null)
    {
      soundAlertEnabled = activity.isSoundAlertEnabled();
    }

    // update notification state
    updateNotification();

    // set started
    started = true;

    // schedule loading of predefined messages from remote server
    loadPredefinedMessagesAsync();
  }

  public EventService getEventManager()
  {
    return eventManager;
  }

  public AuthenticationService getAuthenticationManager()
  {
    return authenticationManager;
  }

  public void event(int eventId, Event event)
  {
    if (eventId == 20)
    {
      // The duplicate check, the filters and the store run as one step under this lock, so two
      // deliveries of the same id cannot both be stored.
      synchronized (INCOMING_KEY)
      {
        IncomingMessage msg = ((IncomingMessageEvent) event).getMessage();

        // check whether the message already exists in the folder
        IncomingMessage dup = findIncomingMessage(msg.getId());
        if (dup != null)
        {
          return;
        }

        // filter on SMS configuration
        if (msg.getType() == 0
            && (!smsIncomingEnabled || (smsIncomingContactsOnly && !isKnownSender(
                0, msg.getSender()))))
        {
          return;
        }

        // filter on operator message configuration
        else if (msg.getType() == 1 && (!operatorIncomingEnabled))
        {
          return;
        }

        // store message
        List list = persistentStore.getEntries(INCOMING_KEY);
        List copy = new ArrayList();
        copy.addAll(list);
        copy.add(msg);
        copy = sortIncomingMessages(copy);
        persistentStore.putList(INCOMING_KEY, copy, false);

        // notify display controllers
        List messages = getIncomingMessages();
        notifyIncomingChanged(messages);

        // put reception ack on the event queue (for triggering transport layer)
        if (msg.getType() == 1)
        {
          eventManager.postEvent(23, new MessageSentEvent(msg.getId(),
              Clock.currentTimeMillis(), 0));
        }

        // adjust notification if necessary
        updateNotification();
      }
    }
    else if (eventId == 23)
    {
      // filter on type whether delivery of the message has been confirmed
      MessageSentEvent mse = (MessageSentEvent) event;
      if (mse.getType() == 1)
      {
        OutgoingMessage m = findOutgoingMessage(mse.getMessageId());
        if (m != null)
        {
          m.setTimeSent(mse.getTimeSent());
          updateOutgoingMessage(m);
        }

        // notify display controllers
        notifyOutgoingChanged(getOutgoingMessages());
      }
    }
    else if (eventId == 24)
    {
      // Errors are recorded whatever the event type; the message stays in the list with its error
      // type and time set.
      MessageErrorEvent mee = (MessageErrorEvent) event;
      OutgoingMessage m = findOutgoingMessage(mee.getMessageId());
      if (m != null)
      {
        m.setErrorType(mee.getError());
        m.setErrorTime(mee.getTime());
        updateOutgoingMessage(m);
      }

      // notify display controllers
      notifyOutgoingChanged(getOutgoingMessages());
    }
    else if (eventId == 22)
    {
      // filter on type whether read confirmation of the message has been
      // confirmed
      MessageReadEvent mre = (MessageReadEvent) event;
      // Only type 1 read confirmations apply here. markIncomingMessageRead posts its own
      // confirmation as type 0, which this branch ignores.
      if (mre.getType() == 1)
      {
        OutgoingMessage m = findOutgoingMessage(mre.getMessageId());
        if (m != null)
        {
          m.setTimeRead(mre.getTimeRead());
          // if message hasn't been marked sent mark it now
          if (!m.isSent())
          {
            m.setTimeSent(mre.getTimeRead());
          }
          updateOutgoingMessage(m);
        }

        // notify display controllers
        notifyOutgoingChanged(getOutgoingMessages());
      }
    }
    else if (eventId == 100)
    {
      // Each activity start replaces the sound setting. updateNotification then stops the sound or
      // plays it again to match.
      ActivityStartEvent ase = (ActivityStartEvent) event;
      soundAlertEnabled = ase.isAllowSoundAlerts();

      // test, whether we should update the alert icon
      updateNotification();
    }
    else if (eventId == 13)
    {
      updateNotification();
    }
    else if (eventId == 14)
    {
      updateNotification();
    }
  }

  /**
   * Only keys present in the map change a setting; absent keys keep their previous value.
   * Boolean.valueOf treats anything but "true" (ignoring case) as false. parseLong and parseInt
   * throw NumberFormatException on bad text, and the keys handled after it are then not applied.
   */
  public void configurationUpdated(Map parameterMap)
  {
    // get sms incoming parameter
    String param = (String) parameterMap.get(PARAM_SMS_INCOMING);
    if (param != null)
    {
      smsIncomingEnabled = Boolean.valueOf(param).booleanValue();
    }

    // get sms outgoing parameter
    param = (String) parameterMap.get(PARAM_SMS_OUTGOING);
    if (param != null)
    {
      smsOutgoingEnabled = Boolean.valueOf(param).booleanValue();
    }

    // get operator incoming parameter
    param = (String) parameterMap.get(PARAM_OPERATOR_INCOMING);
    if (param != null)
    {
      operatorIncomingEnabled = Boolean.valueOf(param).booleanValue();
    }

    // get operator outgoing parameter
    param = (String) parameterMap.get(PARAM_OPERATOR_OUTGOING);
    if (param != null)
    {
      operatorOutgoingEnabled = Boolean.valueOf(param).booleanValue();
    }

    // get sms incoming contacts parameter
    param = (String) parameterMap.get(PARAM_SMS_INCOMING_CONTACTS);
    if (param != null)
    {
      smsIncomingContactsOnly = Boolean.valueOf(param).booleanValue();
    }

    // get sms outgoing contacts parameter
    param = (String) parameterMap.get(PARAM_SMS_OUTGOING_CONTACTS);
    if (param != null)
    {
      smsOutgoingContactsOnly = Boolean.valueOf(param).booleanValue();
    }

    // get alert repeat parameter
    param = (String) parameterMap.get(PARAM_ALERT_REPEAT);
    if (param != null)
    {
      alertRepeat = Boolean.valueOf(param).booleanValue();
    }

    // get alert repeat time
    param = (String) parameterMap.get(PARAM_ALERT_REPEAT_TIME);
    if (param != null)
    {
      alertRepeatTime = Long.parseLong(param);
    }

    // get alert priority repeat parameter
    param = (String) parameterMap.get(PARAM_ALERT_PRIORITY_REPEAT);
    if (param != null)
    {
      alertPriorityRepeat = Boolean.valueOf(param).booleanValue();
    }

    // get alert priority repeat time
    param = (String) parameterMap.get(PARAM_ALERT_PRIORITY_REPEAT_TIME);
    if (param != null)
    {
      alertPriorityRepeatTime = Long.parseLong(param);
    }

    // get sms char limit
    param = (String) parameterMap.get(PARAM_SMS_CHAR_LIMIT);
    if (param != null)
    {
      smsCharLimit = Integer.parseInt(param);
    }

    // get operator char limit
    param = (String) parameterMap.get(PARAM_OPERATOR_CHAR_LIMIT);
    if (param != null)
    {
      operatorCharLimit = Integer.parseInt(param);
    }

    // get popup incoming message
    param = (String) parameterMap.get(PARAM_POPUP_INCOMING_MESSAGE);
    if (param != null)
    {
      popupIncomingMessage = Boolean.valueOf(param).booleanValue();
    }

    // get allow keep attachments parameter
    param = (String) parameterMap.get(PARAM_ALLOW_KEEP_ATTACHMENTS);
    if (param != null)
    {
      allowKeepAttachments = Boolean.valueOf(param).booleanValue();
    }

    // get predefined message url
    param = (String) parameterMap.get(PARAM_PREDEFINED_UPDATE_URL);
    // The URL is handled last. A changed URL starts a reload, the same URL does not, and "none"
    // clears it.
    if (param != null)
    {
      // "none" also deletes the stored messages and their last-modified value.
      if ("none".equals(param))
      {
        predefinedUrl = null;
        clearPredefinedMessages();
      }
      else if (!param.equals(predefinedUrl))
      {
        predefinedUrl = param;
        loadPredefinedMessagesAsync();
      }
      else
      {
        predefinedUrl = param;
      }
    }
  }

  /**
   * Stores the message, re-sorts the outgoing list and links any replied-to incoming message.
   * Event 21 is posted only after the lock is released.
   */
  public void addOutgoingMessage(OutgoingMessage message)
  {
    synchronized (OUTGOING_KEY)
    {
      // store message
      persistentStore.put(OUTGOING_KEY, message, true);
      List list = new ArrayList();
      list.addAll(persistentStore.getEntries(OUTGOING_KEY));
      list = sortOutgoingMessages(list);
      persistentStore.putList(OUTGOING_KEY, list, false);

      // notify display controllers
      List messages = getOutgoingMessages();
      notifyOutgoingChanged(messages);

      // if reply was set, update the incoming message status
      if (message.getReplyToId() != null)
      {
        IncomingMessage imsg = findIncomingMessage(message.getReplyToId());
        if (imsg != null)
        {
          imsg.setReplyToId(message.getId());
          updateIncomingMessage(imsg);

          // notify display controllers
          messages = getIncomingMessages();
          notifyIncomingChanged(messages);
        }
      }
    }
    // dispatch the created message
    eventManager.postEvent(21, new OutgoingMessageEvent(
        message));
  }

  /**
   * Writers in this class never change the returned list in place; they copy it and store the
   * copy.
   */
  public List getIncomingMessages()
  {
    synchronized (INCOMING_KEY)
    {
      return persistentStore.getEntries(INCOMING_KEY);
    }
  }

  public List getOutgoingMessages()
  {
    synchronized (OUTGOING_KEY)
    {
      return persistentStore.getEntries(OUTGOING_KEY);
    }
  }

  /**
   * An empty stored list is returned as null, so callers see null both when nothing is loaded and
   * when the list is empty.
   */
  public List getPredefinedMessages()
  {
    synchronized (PREDEFINED_KEY)
    {
      List list = persistentStore.getEntries(PREDEFINED_KEY);
      if (list != null && list.isEmpty())
      {
        return null;
      }
      else
      {
        return list;
      }
    }
  }

  public void clearIncomingMessages()
  {
    synchronized (INCOMING_KEY)
    {
      persistentStore.delete(INCOMING_KEY);

      // notify display controllers
      List messages = getIncomingMessages();
      notifyIncomingChanged(messages);
      updateNotification();
    }
  }

  public void clearOutgoingMessages()
  {
    synchronized (OUTGOING_KEY)
    {
      persistentStore.delete(OUTGOING_KEY);

      // notify display controllers
      List messages = getOutgoingMessages();
      notifyOutgoingChanged(messages);
    }
  }

  /**
   * Only the first matching entry is removed. An unknown id leaves the store unchanged and
   * notifies no listener.
   */
  public void removeIncomingMessage(String id)
  {
    synchronized (INCOMING_KEY)
    {
      List list = persistentStore.getEntries(INCOMING_KEY);

      // remove message
      for (int i = 0; i < list.size(); i++)
      {
        IncomingMessage imsg = (IncomingMessage) list.get(i);
        if (id.equals(imsg.getId()))
        {
          // create copy of list
          List copy = new ArrayList();
          copy.addAll(list);
          // remove from copy and resort
          copy.remove(i);
          copy = sortIncomingMessages(copy);
          // store copy
          persistentStore.putList(INCOMING_KEY, copy, false);

          // notify display controllers
          List messages = getIncomingMessages();
          notifyIncomingChanged(messages);
          // update sound notification
          updateNotification();
          break;
        }
      }
    }
  }

  public void removeOutgoingMessage(String id)
  {
    synchronized (OUTGOING_KEY)
    {
      List list = persistentStore.getEntries(OUTGOING_KEY);

      // remove message
      for (int i = 0; i < list.size(); i++)
      {
        OutgoingMessage omsg = (OutgoingMessage) list.get(i);
        if (id.equals(omsg.getId()))
        {
          // create copy of list
          List copy = new ArrayList();
          copy.addAll(list);
          // remove from copy and resort
          copy.remove(i);
          copy = sortOutgoingMessages(copy);
          // store copy
          persistentStore.putList(OUTGOING_KEY, copy, false);

          // notify display controllers
          List messages = getOutgoingMessages();
          notifyOutgoingChanged(messages);
          break;
        }
      }
    }
  }

  /**
   * Replaces the entry with the same id and re-sorts. An unknown id is ignored and nothing is
   * appended. Listeners are not notified here; callers do that.
   */
  public void updateIncomingMessage(IncomingMessage message)
  {
    synchronized (INCOMING_KEY)
    {
      List list = persistentStore.getEntries(INCOMING_KEY);

      // replace message
      for (int i = 0; i < list.size(); i++)
      {
        IncomingMessage imsg = (IncomingMessage) list.get(i);
        if (message.getId().equals(imsg.getId()))
        {
          // create copy of list
          List copy = new ArrayList();
          copy.addAll(list);
          // remove from copy, add new and resort
          copy.remove(i);
          copy.add(message);
          copy = sortIncomingMessages(copy);
          // store copy
          persistentStore.putList(INCOMING_KEY, copy, false);
          break;
        }
      }
    }
  }

  /**
   * Replaces the entry with the same id and re-sorts. An unknown id is ignored. Listeners are not
   * notified here; the event branches do that.
   */
  public void updateOutgoingMessage(OutgoingMessage message)
  {
    synchronized (OUTGOING_KEY)
    {
      List list = persistentStore.getEntries(OUTGOING_KEY);

      // replace message
      for (int i = 0; i < list.size(); i++)
      {
        OutgoingMessage omsg = (OutgoingMessage) list.get(i);
        if (message.getId().equals(omsg.getId()))
        {
          // create copy of list
          List copy = new ArrayList();
          copy.addAll(list);
          // remove from copy, add new and resort
          copy.remove(i);
          copy.add(message);
          copy = sortOutgoingMessages(copy);
          // store copy
          persistentStore.putList(OUTGOING_KEY, copy, false);
          break;
        }
      }
    }
  }

  /**
   * Only the first read counts: a message already read keeps its time and no second event 22 is
   * posted.
   */
  public void markIncomingMessageRead(String id)
  {
    IncomingMessage message = findIncomingMessage(id);
    if (message != null && !message.isRead())
    {
      message.setTimeRead(Clock.currentTimeMillis());
      updateIncomingMessage(message);
      // notify display controllers
      notifyIncomingChanged(getIncomingMessages());
      // do send notification
      eventManager.postEvent(22, new MessageReadEvent(
          message.getId(), message.getTimeRead(), 0));
      // update sound notification
      updateNotification();
    }
  }

  /**
   * The id is the type followed by the current milliseconds, e.g. type 1 at 5000 gives "15000".
   * Two ids of one type in the same millisecond are equal, and event() drops an incoming message
   * whose id already exists.
   */
  public String createMessageId(int type)
  {
    return type + "" + Clock.currentTimeMillis();
  }

  /**
   * Companies are checked before contacts; either match for this type counts as known.
   */
  public boolean isKnownSender(int type, String sender)
  {
    Company company = contactManager.findCompanyByValue(type, sender);
    if (company != null)
    {
      return true;
    }

    Contact contact = contactManager.findContactByValue(type, sender);
    if (contact != null)
    {
      return true;
    }

    return false;
  }

  /**
   * A null id finds nothing.
   */
  public IncomingMessage findIncomingMessage(String id)
  {
    if (id == null)
    {
      return null;
    }

    synchronized (INCOMING_KEY)
    {
      List list = persistentStore.getEntries(INCOMING_KEY);
      for (int i = 0; i < list.size(); i++)
      {
        IncomingMessage imsg = (IncomingMessage) list.get(i);
        if (id.equals(imsg.getId()))
        {
          return imsg;
        }
      }

      return null;
    }
  }

  /**
   * Callers in this class change the returned object and then pass it to updateOutgoingMessage to
   * store it.
   */
  public OutgoingMessage findOutgoingMessage(String id)
  {
    synchronized (OUTGOING_KEY)
    {
      List list = persistentStore.getEntries(OUTGOING_KEY);
      for (int i = 0; i < list.size(); i++)
      {
        OutgoingMessage omsg = (OutgoingMessage) list.get(i);
        if (id.equals(omsg.getId()))
        {
          return omsg;
        }
      }

      return null;
    }
  }

  /**
   * Sorts in place and returns the same list; null passes through unchanged.
   */
  private List sortIncomingMessages(List messages)
  {
    if (messages == null)
    {
      return null;
    }

    // sort comparator
    Comparator result = new IncomingMessageComparator(this);

    // sort messages
    Collections.sort(messages, result);

    return messages;
  }

  private List sortOutgoingMessages(List messages)
  {
    if (messages == null)
    {
      return null;
    }

    // sort comparator
    Comparator result = new ReceivedTimeComparator(this);

    // sort messages
    Collections.sort(messages, result);

    return messages;
  }

  /**
   * This does not take INCOMING_KEY itself; updateNotification calls it while holding that lock.
   */
  public int countUnreadMessages()
  {
    List list = persistentStore.getEntries(INCOMING_KEY);
    int count = 0;
    for (int i = 0; i < list.size(); i++)
    {
      IncomingMessage message = (IncomingMessage) list.get(i);
      if (!message.isRead())
      {
        count++;
      }
    }

    return count;
  }

  /**
   * Both keys go together, so a leftover last-modified value can never make a new URL look up to
   * date. Nothing happens before start() sets the store.
   */
  private void clearPredefinedMessages()
  {
    if (persistentStore != null)
    {
      persistentStore.delete(PREDEFINED_KEY);
      persistentStore.delete(PREDEFINED_LAST_MODIFIED_KEY);
    }
  }

  /**
   * Every call made with a URL set starts its own thread.
   */
  private void loadPredefinedMessagesAsync()
  {
    if (started && predefinedUrl != null)
    {
      // start loader thread
      PredefinedLoaderThread loader = new PredefinedLoaderThread(this);
      loader.start();
    }
  }

  /**
   * This method is typically run inside a separate thread. The method tries to
   * load the predefined messages from the specified remote server, but if that
   * fails it tries again until a reply is received from the server.
   */
  final void loadPredefinedMessages()
  {
    if (predefinedUrl == null || !started)
    {
      return;
    }

    // debug logging
    LOG.debug("Loading predefined messages from remote server : " + predefinedUrl);

    // get the last modified header from the current settings
    String curLastModified = (String) persistentStore.get(PREDEFINED_LAST_MODIFIED_KEY,
        false);

    // if the device does not have communication, wait for one minute and try again
    ConnectionState conn = adapterManager.getConnectivity();

    // determine whether the stored predefined messages are up-to-date by
    // comparing the last modified value of the remote server with the stored one
    String lastModified = null;
    while (true)
    {
      try
      {
        // A null connection state is treated as connected.
        if (conn != null && !conn.isConnected())
        {
          // network not connected
          throw new IOException("No communication");
        }
        // retrieve last modified
        lastModified = HttpUtil.fetchLastModified(predefinedUrl);
        break;
      }
      catch (IOException e)
      {
        try
        {
          // wait 1m and try again
          Thread.sleep(60000);
        }
        catch (InterruptedException e2)
        {
          // ignore
        }
      }
    }

    // compare with current headers
    if (lastModified != null && curLastModified != null
        && lastModified.equals(curLastModified))
    {
      // debug logging
      LOG.debug("Predefined messages are already up-to-date");

      // if they are the same, we are done
      return;
    }

    // load the predefined messages
    while (true)
    {
      try
      {
        // load data
        String data = HttpUtil.fetchText(predefinedUrl);
        // parse
        List result = MessageParser.parse(data);

        // store
        synchronized (PREDEFINED_KEY)
        {
          persistentStore.putList(PREDEFINED_KEY, result, false);
        }
        if (lastModified != null)
        {
          persistentStore.put(PREDEFINED_LAST_MODIFIED_KEY, lastModified, false);
        }

        // debug logging
        LOG.debug("Loading predefined messages from remote server - done");

        // we are done
        return;
      }
      catch (IOException e)
      {
        try
        {
          // wait 1m and try again
          Thread.sleep(60000);
        }
        catch (InterruptedException e2)
        {
          // ignore
        }
      }
    }

  }

  /*
   * Returns the display name of the message sender.
   *
   * 1. If a company / contact is found for the sender - return company / contact
   * name. 2. If the message is an operator message without sender or without a
   * known contact - return the back office name. 3. Otherwise return the sender as is.
   */
  public String getSenderDisplayName(IncomingMessage message)
  {
    String result = message.getSender();

    if (message.getType() == 0)
    {
      Company company = contactManager.findCompanyByValue(0, message.getSender());
      if (company != null)
      {
        result = company.getName();
      }
      else
      {
        Contact contact = contactManager
            .findContactByValue(0, message.getSender());
        if (contact != null)
        {
          result = (contact.getFirstName() != null ? contact.getFirstName() + " " : "")
              + (contact.getLastName() != null ? contact.getLastName() : "");
        }
      }
    }
    else if (message.getType() == 1)
    {

      String senderId = message.getSender();
      if (senderId != null)
      {
        Contact contact = contactManager.findContactById(senderId);
        if (contact != null)
        {
          result = (contact.getFirstName() != null ? contact.getFirstName() + " " : "")
              + (contact.getLastName() != null ? contact.getLastName() : "");
        }
        else
        {
          result = context.getResources().getString(R.string.messagingBackOffice);
        }
      }
      else
      {
        result = context.getResources().getString(R.string.messagingBackOffice);
      }
    }

    return result;
  }

  /**
   * Entries are joined with ", ". Type 0 tries a company, then a contact, by type-0 value, and
   * falls back to the raw recipient. Type 1 looks up contacts by type-3 value and shows the
   * back-office text when there are no recipients. Other types give "".
   */
  public String getRecipientsDisplayName(OutgoingMessage message)
  {
    String result = "";

    if (message.getType() == 0)
    {
      for (int i = 0; i < message.getRecipients().size(); i++)
      {
        Company company = contactManager.findCompanyByValue(0, message.getRecipients()
            .get(i));
        if (company != null)
        {
          // The separator is skipped while result is still empty, so if the first entry resolves
          // to "" the next entry gets no comma.
          result += "".equals(result) ? "" : ", ";
          result += company.getName();
        }
        else
        {
          Contact contact = contactManager.findContactByValue(0, message.getRecipients()
              .get(i));

          if (contact != null)
          {
            result += "".equals(result) ? "" : ", ";

            result += (contact.getFirstName() != null ? contact.getFirstName() + " " : "")
                + (contact.getLastName() != null ? contact.getLastName() : "");
          }
          else
          {
            result += "".equals(result) ? "" : ", ";
            result += message.getRecipients().get(i);
          }
        }
      }
    }
    else if (message.getType() == 1)
    {
      List recipients = message.getRecipients();
      if (recipients == null || recipients.isEmpty())
      {
        result = context.getResources().getString(R.string.messagingBackOffice);
      }
      else
      {

        for (int i = 0; i < recipients.size(); i++)
        {
          Contact contact = contactManager.findContactByValue(3,
              message.getRecipients().get(i));

          if (contact != null)
          {
            result += "".equals(result) ? "" : ", ";

            result += (contact.getFirstName() != null ? contact.getFirstName() + " " : "")
                + (contact.getLastName() != null ? contact.getLastName() : "");
          }
          else
          {
            result += "".equals(result) ? "" : ", ";

            result += message.getRecipients().get(i);
          }
        }

      }
    }

    return result;
  }

  /**
   * Called after every change that can alter the unread count, the login state or the sound
   * setting. With no logged-in user everything is cancelled; otherwise a single notification with
   * id 0 shows the unread count.
   */
  private void updateNotification()
  {
    // determine whether a user is logged in
    boolean loggedIn = false;
    if (authenticationManager != null)
    {
      List users = authenticationManager.getLoggedInUsers();
      if (users != null && users.size() != 0)
      {
        loggedIn = true;
      }
    }

    // cancel notification and sounds if logged out
    if (!loggedIn)
    {
      cancelNotification();
    }
    else if (!soundAlertEnabled)
    {
      stopSound();
    }

    // lock all updates to incoming messages
    synchronized (INCOMING_KEY)
    {
      // determine unread messages
      int unreadCount = countUnreadMessages();

      // if no unread messages - cancel all notifications
      if (!loggedIn || unreadCount == 0)
      {
        cancelNotification();
        return;
      }

      // show notification indicating unread message(s)
      String tickerText = context.getResources().getString(
          R.string.notificationTickerNewMessage);
      long when = Clock.currentTimeMillis();
      String contentTitle = context.getResources().getString(
          R.string.notificationTitleAppName);
      // Singular and plural texts both receive the count as their format argument.
      String contentText = unreadCount == 1 ? context.getResources().getString(
          R.string.notificationTextUnreadMessage, unreadCount) : context.getResources()
          .getString(R.string.notificationTextUnreadMessages, unreadCount);

      Intent notificationIntent = new Intent(context, FWLauncher.class);

      notificationIntent.setAction("com.zenvolio.action.ACTION_OPEN_DISPLAYABLE_SERVICE");
      notificationIntent.putExtra("displayableService", "messaging");
      PendingIntent contentIntent = PendingIntent.getBroadcast(context, 1, notificationIntent, 0);

      Notification.Builder builder = new Notification.Builder(context)
                      .setContentIntent(contentIntent)
                      .setSmallIcon(R.drawable.notification_messaging)
                      .setContentTitle(contentTitle)
                      .setContentText(contentText)
                      .setTicker(tickerText)
                      .setWhen(when);

      // only play the default sound if the previous count is set
      if (lastNotifiedCount != -1 && unreadCount > lastNotifiedCount)
      {
        builder.setDefaults(Notification.DEFAULT_SOUND);
      }

      // From API 26 a notification needs a channel. Creating one with an existing id is allowed,
      // so this runs on every call.
      if (AndroidVersion.isAtLeast(26))
      {
        NotificationChannel channel =
                new NotificationChannel("AndroidFW", "Efficio", NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager mNotificationManager = FWController.getInstance().getSystemService(NotificationManager.class);
        mNotificationManager.createNotificationChannel(channel);

        builder.setChannelId("AndroidFW");
      }

      Notification notification = builder.build();

      // get notification manager and notify (only one can exist)
      NotificationManager manager = (NotificationManager) context
          .getSystemService(Context.NOTIFICATION_SERVICE);
      // Id 0 is shared with cancelNotification, so each call replaces the single notification.
      manager.notify(0, notification);

      // do we launch a popup for user
      if (popupIncomingMessage)
      {
        // only if there was no previous message
        if (lastNotifiedCount <= 0)
        {
          DialogLauncher.showDialog(R.string.messagingServiceName,
              R.string.notificationTextNewMessage, R.string.ok);
        }
      }

      // only if the count really changed, pass it to the controller
      if (lastNotifiedCount != unreadCount)
      {
        FWController.getInstance().setServiceExtraInfo("messaging", "" + unreadCount);
      }

      // remember the notified count
      lastNotifiedCount = unreadCount;

      // loggedIn is always true at this point; only the activity's sound setting can stop the
      // alert here.
      if (!loggedIn || !soundAlertEnabled)
      {
        return;
      }

      // play sound alert if needed
      if (!alertRepeat)
      {
        SoundNotificationManager.getInstance().playSound(R.raw.notify);
      }
      else
      {
        // The tag lets stopSound stop this repeating alert.
        SoundNotificationManager.getInstance().playRepeating(R.raw.notify, (int) alertRepeatTime,
            MESSAGING_SOUND_TAG);
      }
    }
  }

  /**
   * Resets lastNotifiedCount, so the next notification counts as the first: no default sound, and
   * the popup is allowed.
   */
  private void cancelNotification()
  {
    // clear last notified count
    lastNotifiedCount = -1;
    FWController.getInstance().setServiceExtraInfo("messaging", null);
    NotificationManager manager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    manager.cancel(0);
    stopSound();
  }

  private void stopSound()
  {
    SoundNotificationManager.getInstance().stopRepeating(MESSAGING_SOUND_TAG);
  }

  public void addMessageListener(MessagingListener listener)
  {
    listeners.add(listener);
  }

  public void removeMessageListener(MessagingListener listener)
  {
    listeners.remove(listener);
  }

  /**
   * Every listener receives the same list object.
   */
  private void notifyIncomingChanged(List messageList)
  {
    for (Iterator i = listeners.iterator(); i.hasNext();)
    {
      MessagingListener element = (MessagingListener) i.next();
      element.onIncomingMessagesChanged(messageList);
    }
  }

  private void notifyOutgoingChanged(List messageList)
  {
    for (Iterator i = listeners.iterator(); i.hasNext();)
    {
      MessagingListener element = (MessagingListener) i.next();
      element.onOutgoingMessagesChanged(messageList);
    }
  }

  public void stop()
  {
  }

  public String getServiceConfigurationId()
  {
    return "messaging";
  }

  public int getServiceConfigurationResourceId()
  {
    return R.xml.messaging;
  }
}

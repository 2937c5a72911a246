/*
 * Shows a scrollable list of recent incoming SMS, MMS and non-outgoing call log entries from the
 * last three days, newest first, and opens the matching conversation or call log entry when a row
 * is tapped. onCreate loads theme drawables and then calls load, which sets up the list and starts
 * loading. Loading runs in an AsyncTask that queries each provider, merges and sorts the results,
 * and hands them to a fresh adapter on completion. Content observers on the SMS, MMS-SMS, call log
 * and contacts providers restart that load on any change. onDestroy cancels a running load and
 * unregisters the observers.
 */
package com.huawei.launcher;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.TelephonyInterfacesHW;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.util.SqliteWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/*
 * Widget CONVERSATION
 * [x] SMS
 * [x] MMS
 * [x] PHONE
 */

public class ConversationWidgetView extends LauncherWidgetHostView implements LauncherView {

    private static final String                 TAG 				= "ConversationWidgetView";
    /**
     * Upper bound on rows handed to the adapter; the merged list is cut to this many newest
     * entries.
     */
    private static final int                    MAX_CONVERSATION_CONTENT = 200; 
    /**
     * Factor between the milliseconds used for SMS and calls and the seconds stored in the MMS
     * date column.
     */
    private static final int                    MILLISECOND_TO_SECOND    = 1000;
	private final ArrayList<Conversation>       mConversations          = new ArrayList<Conversation>();  
	/**
	 * Rebuilt on every completed load, so it always wraps the latest result list, not
	 * mConversations.
	 */
	private ConversationAdapter                      mAdapter;
	private ListView				            mListViewConversation;
	/**
	 * The most recent load task, kept so a new load or onDestroy can cancel it while it is
	 * running.
	 */
	ConversationLoader 			                mConversationLoader;
	ContentResolver                             mContentResolver;
	/**
	 * Lower bound in milliseconds for the date filters; recomputed on every reload, so the window
	 * slides forward with the clock.
	 */
	private long                                mMinTimeStamp;
	/**
	 * Caches phone-lookup results by address, including null for no match, so one sender with many
	 * messages is looked up once per load; synchronized because the loader thread fills it while
	 * reload and onDestroy clear it.
	 */
	private Map<String, String>                 mPersonsList            = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Each of the four observers triggers a full reload; they are unregistered in onDestroy, and
	 * an observer is also dropped when its provider's query fails.
	 */
	ContentObserver                             mSMSObserver;
	ContentObserver                             mMMSObserver;
	ContentObserver                             mPhoneObserver;
	ContentObserver                             mContactsObserver;

	private Drawable                            mBackgroundDrawable;
	private Drawable                            mIconCallIncoming;
	private Drawable                            mIconCallMissed;
	private Drawable                            mIconSMSIncoming;
	private Drawable                            mIconMMSIncoming;
	/**
	 * Built in onLoadDrawables and applied to the list in load, so onLoadDrawables must run first.
	 */
	private StateListDrawable                   mListSelector;
	
	private ConversationWidgetView.CheckForLongPress   mPendingCheckForLongPress;
	/**
	 * Set once a long press has fired so the following touch event can be intercepted instead of
	 * reaching the list.
	 */
	private boolean                                    mHasPerformedLongPress;
	
	/**
	 * Shared descending-by-time comparator used to order the merged results.
	 */
	public static final DateOrder               DATE_ORDER              = new DateOrder();

	public ConversationWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Schedules a long-press check for a touch that goes down anywhere over the widget, including
	 * over list rows.
	 */
	private void postCheckForLongClick() {
        mHasPerformedLongPress = false;
        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress();
        }
        // Records the attach count now so run can tell whether the view was detached and
        // reattached before the delay ran out.
        mPendingCheckForLongPress.rememberWindowAttachCount();
        // Waits half again as long as the platform long-press timeout, for example 750 ms when the
        // timeout is 500 ms, so a row tap can complete first.
        final long longPressTimeout = (long) (ViewConfiguration.getLongPressTimeout() * 1.5f);
        postDelayed(mPendingCheckForLongPress, longPressTimeout);
    }

	/**
	 * Delayed runnable that performs the long click only if the touch was not released or
	 * cancelled first.
	 */
	private class CheckForLongPress implements Runnable {
		private int mOriginalWindowAttachCount;
		
		public void rememberWindowAttachCount() {
            mOriginalWindowAttachCount = getWindowAttachCount();
        }
        public void run() {
            // Skips the long click if the view has left its parent, lost window focus, was
            // reattached, or already handled a long press.
            if (getParent() != null && hasWindowFocus()
                    && mOriginalWindowAttachCount == getWindowAttachCount() && !mHasPerformedLongPress) {
                // The flag is set only when a listener consumed the long click, so
                // onInterceptTouchEvent swallows the next event just in that case.
                if (performLongClick()) {
                    mHasPerformedLongPress = true;
                }
            }
        }
    }
	
	/**
	 * Runs once from onCreate; Launcher.getActiveInstance must already be available because its
	 * resolver is used for every query and registration.
	 */
	public void load() {
		mContentResolver 	= Launcher.getActiveInstance().getContentResolver();
		mListViewConversation  	= findViewById(R.id.listview_conversation);
		mListViewConversation.setFadingEdgeLength(0);
		mListViewConversation.setFocusable(false);
		mListViewConversation.setDrawingCacheEnabled(false);
		mListViewConversation.setScrollingCacheEnabled(false);
		mListViewConversation.setSelector(mListSelector);
		mListViewConversation.setOnItemClickListener(new ConversationClickListener());
		// The first load starts before the observers exist, so a provider change during
		// registration still ends in an up-to-date list.
		loadConversations();
		
		try {
			// Set Provider Observers
			ConversationHandler handler1 = new ConversationHandler();
			// The Context argument is accepted but not stored by the observer.
			mSMSObserver = new ConversationContentObserver(handler1, Launcher.getActiveInstance());
			mContentResolver.registerContentObserver(Telephony.Sms.CONTENT_URI, true, mSMSObserver);
			
			ConversationHandler handler2 = new ConversationHandler();
			mMMSObserver = new ConversationContentObserver(handler2, Launcher.getActiveInstance());
			// Registered with descendants, so changes under any MMS-SMS path trigger a reload.
			mContentResolver.registerContentObserver(Telephony.MmsSms.CONTENT_URI, true, mMMSObserver);
			
			ConversationHandler handler3 = new ConversationHandler();
			mPhoneObserver = new ConversationContentObserver(handler3, Launcher.getActiveInstance());
			mContentResolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, mPhoneObserver);
			
			ConversationHandler handler4 = new ConversationHandler();
			mContactsObserver = new ConversationContentObserver(handler4, Launcher.getActiveInstance());
			// Contact edits change the names shown, so they also trigger a full reload.
			mContentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mContactsObserver);
		} catch (Exception e) {
			Log.d(TAG,"Error: " + e.getMessage());
		}
	}
	
	/**
	 * Handler with no message handling; it only fixes the thread whose looper delivers onChange,
	 * which is the thread that created it.
	 */
	private static class ConversationHandler extends Handler {
	    public void handleMessage(Message msg) {
	    	
	    }
	}
	/** ContentObserver Class */
	class ConversationContentObserver extends ContentObserver {	
		
		public ConversationContentObserver(Handler handler, Context context){ 
			super(handler); 
		}
			
		/**
		 * Each change notification restarts loading from scratch, so a burst of changes cancels
		 * and replaces the running task each time.
		 */
		public void onChange(boolean bSelfChange) { 
			super.onChange(bSelfChange);
			loadConversations();
		}

  }

	public void loadConversations(){
		// 259200000 ms is 3 × 24 × 60 × 60 × 1000, so the cutoff is exactly 72 hours before now.
		destroyDrawingCache();
		// only the last three days are loaded
		mMinTimeStamp 	= System.currentTimeMillis() - 259200000L;	
		mConversations.clear();
		mPersonsList.clear();
		// Cancelling before starting means only the newest task normally reaches onPostExecute; a
		// task that is not yet running is not cancelled.
		stopConversationLoader();
		startConversationLoader();
	}
	
	/**
	 * Reads call log rows at or after mMinTimeStamp, newest first, and keeps every call type
	 * except outgoing.
	 */
	public ArrayList<Conversation> loadPhoneConversations() {
		
		ArrayList<Conversation> conversations = new ArrayList<Conversation>();
        Launcher launcher = Launcher.getActiveInstance();
        ContentResolver cr = launcher.getContentResolver(); 
        String[] projection = new String[] { "_id", "type", "date", "number", "name", "duration" };
        // The date column is in milliseconds, matching mMinTimeStamp directly.
        Cursor cur = cr.query(CallLog.Calls.CONTENT_URI, projection, "date >=" + mMinTimeStamp, null, "date DESC");
        
        if (cur != null) {
            cur.moveToFirst();
        	int maxCount = cur.getCount();
        	
        	try{
	            while (!cur.isAfterLast() && maxCount > 0) {
	                
	            	Conversation convObj = new Conversation();
	                
	            	convObj.mType		= Conversation.PHONE_CONVERSATION;
	                convObj.mId 		= cur.getInt(cur.getColumnIndexOrThrow("_id"));
	                convObj.mAddress	= cur.getString(cur.getColumnIndexOrThrow("name"));
	                // Falls back to the raw number when the call log has no cached name for the
	                // entry.
	                if (convObj.mAddress == null) {
	                	convObj.mAddress = cur.getString(cur.getColumnIndexOrThrow("number"));
	                }
	                convObj.mStatus 	= cur.getInt(cur.getColumnIndexOrThrow("type"));
	                convObj.mDuration 	= cur.getInt(cur.getColumnIndexOrThrow("duration"));
	                convObj.mTime 		= cur.getLong(cur.getColumnIndexOrThrow("date"));
	                convObj.mIntentData = ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, convObj.mId).toString();
	                
	                if ( convObj.mStatus != CallLog.Calls.OUTGOING_TYPE){  
	                    conversations.add(convObj);
	                }
	                
	                cur.moveToNext();
	                
	            } // end of while
        	} catch( Exception e){
        		Log.d(TAG,"-- Error PHONE " + e.getMessage());
        		// On a read failure the call log observer is unregistered, so later call log
        		// changes no longer trigger reloads.
        		if (mPhoneObserver != null) {
        			Launcher launch = Launcher.getActiveInstance();
            		ContentResolver contentResolver = launch.getContentResolver();
            		contentResolver.unregisterContentObserver(mPhoneObserver); 
            	}
        	}
        	// Closed after both normal completion and a caught exception, since the catch does not
        	// rethrow.
        	cur.close();
        }
        return conversations;
	}

	/**
	 * Reads inbox SMS at or after mMinTimeStamp, newest first, and resolves each sender to a
	 * display name when possible.
	 */
	public ArrayList<Conversation> loadSMSConversations() {
		
		ArrayList<Conversation> conversations = new ArrayList<Conversation>();
        Launcher launcher = Launcher.getActiveInstance();
        ContentResolver cr = launcher.getContentResolver(); 
        String[] projection = new String[] { "_id", "thread_id", "address", "person", "date", "body", "read" };
        Cursor cur = cr.query(Uri.parse("content://sms/inbox"), projection, "date >=" + mMinTimeStamp, null, "date DESC");
        
        if (cur != null) {
        	cur.moveToFirst();
        	int maxCount = cur.getCount();
        	try{
	            while (!cur.isAfterLast() && maxCount > 0) {
	                
	                Conversation convObj = new Conversation();
	                
	                convObj.mType		= Conversation.SMS_CONVERSATION;
	                convObj.mId 		= cur.getInt(cur.getColumnIndexOrThrow("_id"));
	                convObj.mThreadId	= cur.getInt(cur.getColumnIndexOrThrow("thread_id"));
	                convObj.mRead 		= cur.getInt(cur.getColumnIndexOrThrow("read"));
	                convObj.mPerson 	= cur.getInt(cur.getColumnIndexOrThrow("person"));
	                convObj.mAddress = cur.getString(cur.getColumnIndexOrThrow("address"));
	                
	                // First tries the legacy people table by the row's person id; when that finds
	                // nothing, the address is looked up through getDisplayName.
	                Uri uri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, convObj.mPerson);
	                String[] pro = new String[] { Contacts.People._ID, Contacts.People.DISPLAY_NAME};
	                Cursor c = cr.query(uri, pro, null, null, null);
	                
	                if (c.getCount() > 0){
	                	c.moveToFirst();
	                	convObj.mAddress	= c.getString(c.getColumnIndexOrThrow("display_name"));
                } else {
                	 String displayName = getDisplayName(convObj.mAddress);
                     if (displayName != null) {
                    	 convObj.mAddress = displayName;
                     }
                }
	                
                c.close();
                
                // Body is kept whole here; getView shortens it for display.
                convObj.mBody 		= cur.getString(cur.getColumnIndexOrThrow("body"));
                convObj.mTime 		= cur.getLong(cur.getColumnIndexOrThrow("date"));
                // All messages in one thread share this URI, so tapping any of them opens the same
                // conversation.
                convObj.mIntentData = "content://mms-sms/conversations/" + convObj.mThreadId;
                    
                conversations.add(convObj);
                    
                cur.moveToNext();
                    
            } // end of while
            
        	} catch( Exception e ){
        		Log.d(TAG, "-- Error SMS " + e.getMessage());
            // On failure the SMS observer is unregistered, so SMS changes stop reloading the
            // widget.
            if (mSMSObserver != null) {
            	Launcher launch = Launcher.getActiveInstance();
            	ContentResolver contentResolver = launch.getContentResolver();
            		contentResolver.unregisterContentObserver(mSMSObserver);
            }
        }
        
        cur.close();
        
        
        }
        
        return conversations;
	}


	static final String[] PHONES_PROJECTION = new String[] {
        "_id",
        "display_name",
        "type",
        "label",
        "number"
	};
    /**
     * Returns the cached lookup for the address, querying and caching it on first use; a null
     * result is cached too because containsKey is checked, not the value.
     */
    private String getDisplayName(String num) {
        if (!mPersonsList.containsKey(num)) {
            String name = getNameByAddress(num);
            mPersonsList.put(num, name);
            return name;
        } else {
            return mPersonsList.get(num);
        }
    }
    
    /**
     * Queries the phone lookup filter for the address and asks a reflectively created caller-info
     * object which returned row matches it.
     */
    private String getNameByAddress(String address) {
        Launcher launcher = Launcher.getActiveInstance();
        ContentResolver resolver = launcher.getContentResolver();
        String name = null;
        Cursor cursor = resolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, address),
                PHONES_PROJECTION, null, null, null);
        if (cursor != null) {
        	try{
            	Class<?>  callerInfoClass = Class.forName("android.telephony.CallerInfoHW");
				TelephonyInterfacesHW  telephonyInterfaces = (TelephonyInterfacesHW) callerInfoClass.newInstance();
 				// A result of -1 means no row matched, leaving name null.
 				int  matchIndex = telephonyInterfaces.getCallerIndex(cursor, address);
				
                if ((matchIndex != -1) && cursor.moveToPosition(matchIndex)) {
                    name = cursor.getString(cursor.getColumnIndexOrThrow("display_name")); 
                }
              }catch (Exception e) {
				e.printStackTrace();
            }finally {
                cursor.close();
            }
        }
        return name;
    }

    /**
     * Reads inbox MMS in the time window, decodes each subject with its stored charset, and
     * resolves the address to a display name.
     */
    public ArrayList<Conversation> loadMMSConversations() {
        
        ArrayList<Conversation> conversations = new ArrayList<Conversation>();
        Launcher launcher = Launcher.getActiveInstance();
        ContentResolver cr = launcher.getContentResolver(); 
        String[] projection = new String[] { "_id", "thread_id", "read", "date", "sub", "sub_cs" };
        // MMS dates are in seconds, so the cutoff is divided by 1000, for example 1700000000000 ms
        // becomes 1700000000.
        Cursor cur = cr.query(Uri.parse("content://mms/inbox"), projection, "date >=" + (mMinTimeStamp / MILLISECOND_TO_SECOND), null, "date DESC");
        
        if (cur != null) {
        	cur.moveToFirst();
        	int maxCount = cur.getCount();
        	
        	try{
	            while (!cur.isAfterLast() && maxCount > 0) {
	                
	            	Conversation convObj = new Conversation();
	                
	                convObj.mType			= Conversation.MMS_CONVERSATION;
	                convObj.mId 			= cur.getInt(cur.getColumnIndexOrThrow("_id"));
	                convObj.mThreadId		= cur.getInt(cur.getColumnIndexOrThrow("thread_id"));
	                convObj.mRead 			= cur.getInt(cur.getColumnIndexOrThrow("read"));
	                String subject 			= cur.getString(cur.getColumnIndexOrThrow("sub"));
	                if (!TextUtils.isEmpty(subject)) {
	                    // The subject string is turned back into bytes and decoded with the
	                    // charset stored in sub_cs.
	                    byte[] bytes = PduPersister.getBytes(subject);
	                    int charset = cur.getInt(cur.getColumnIndexOrThrow("sub_cs"));
	                    subject = new EncodedStringValue(charset, bytes).getString();
	                }
	                // May be null when the message has no subject; getView then shows the
	                // no-subject string.
	                convObj.mBody			= subject;
	                
	                String address = getMMSAddress(convObj.mId);
	                if (address != null) {
	                	convObj.mAddress = address;
	                    String name = getDisplayName(address);
	                    if (name != null) {
	                    	convObj.mAddress = name;
	                    }
	                }
	                
	                // Converted back to milliseconds so MMS entries sort and display on the same
	                // scale as SMS and calls.
	                convObj.mTime 			= cur.getLong(cur.getColumnIndexOrThrow("date")) * MILLISECOND_TO_SECOND;
	                convObj.mIntentData 	= "content://mms-sms/conversations/" + convObj.mThreadId;
	                    
	                conversations.add(convObj);
	                 

	                cur.moveToNext();
	            } // end of while
        	}catch( Exception e ){
        		Log.d(TAG, "-- Error MMS " + e.getMessage());
        		// On failure the MMS observer is unregistered.
        		if (mMMSObserver != null) {
            		Launcher launch = Launcher.getActiveInstance();
            		ContentResolver contentResolver = launch.getContentResolver();
            		contentResolver.unregisterContentObserver(mMMSObserver);
            	}
        		}
        	cur.close();
        }
        return conversations;
    }

    /**
     * Reads the addr rows of one MMS message and decodes the address of the first row matching the
     * type filter using that row's charset.
     */
    public String getMMSAddress(int msgId) {
        Uri.Builder builder = Telephony.Mms.CONTENT_URI.buildUpon();
        builder.appendPath(String.valueOf(msgId)).appendPath("addr");
        Cursor cAdd = SqliteWrapper.query(mContext, mContentResolver, 
                builder.build(), new String[] { "address", "charset" }, "type=137", null, null);
        String name = null;
        if (cAdd != null) {
            try {
                if (cAdd.moveToFirst()) {
                    String from = cAdd.getString(0); 
                    // Returns null when there is no matching row or the address is empty, so the
                    // caller leaves mAddress unset.
                    if (!TextUtils.isEmpty(from)) {
                        byte[] bytes = PduPersister.getBytes(from);
                        int addrCharset = cAdd.getInt(1);
                        name = new EncodedStringValue(addrCharset, bytes).getString(); 
                    }
                }
            } finally {
                cAdd.close(); 
            }
        }
        return name;
    }

	/**
	 * One row of the widget; fields not read for a given type keep their defaults, for example
	 * mDuration stays 0 for messages.
	 */
	public static class Conversation {

	    /**
	     * Only SMS, PHONE and MMS values are produced by the loaders and handled by getView and
	     * the click listener.
	     */
	    public static final int SMS_CONVERSATION	 = 0;
	    public static final int EMAIL_CONVERSATION   = 1;
	    public static final int PHONE_CONVERSATION   = 2;
	    public static final int GTALK_CONVERSATION   = 3;
	    public static final int MMS_CONVERSATION   = 4;
	    
	    public int mId               = 0;
        public int mRead             = 0;
        /**
         * For calls, holds the call log type, compared against the CallLog.Calls type constants.
         */
        public int mStatus           = 0;
        public int mDuration         = 0;
        public int mThreadId         = 0;
        public int mType             = 0;
        public int mPerson;
        /**
         * Milliseconds since the epoch for every type after loading.
         */
        public long mTime;
        /**
         * Holds a resolved display name when one is found, otherwise the raw number or address.
         */
        public String mAddress;
        public String mSubject;
        public String mBody;
        public String mIntentData;
    }

	public static class DateOrder implements Comparator<Conversation> {
	    public int compare(Conversation a, Conversation b) {
	        return a.mTime < b.mTime ? 1 : (a.mTime > b.mTime ? -1 : 0);
	    }
	}
	
    private class ConversationLoader extends AsyncTask <Void, ArrayList<Conversation>, ArrayList<Conversation>> {
        /**
         * Loads SMS, then MMS, then calls, merges them and sorts by time; any exception returns
         * whatever was collected so far, possibly unsorted.
         */
        protected ArrayList<Conversation> doInBackground(Void... unused) {
        	ArrayList<Conversation> collections = new ArrayList<Conversation>();
        	try{
            collections.addAll(loadSMSConversations());
            collections.addAll(loadMMSConversations());
            collections.addAll(loadPhoneConversations());
            // Clears the name cache once all three sources are done, so the next load looks names
            // up again.
            mPersonsList.clear();
        	Collections.sort(collections, DATE_ORDER);
            // Cut after sorting so the kept entries are the newest ones.
            collections = limitedMaxCount(collections);
        	}catch( Exception e ){ 
        	}
        	return collections;
        }

	    /**
	     * For 250 entries, returns a new list of the first 200; subList is copied because it is
	     * only a view of the larger list.
	     */
	    private ArrayList<Conversation> limitedMaxCount(ArrayList<Conversation> collections) {
	        if (collections == null)
	            return null;
	        
	        int collectionSize = collections.size();
	        if (collectionSize > MAX_CONVERSATION_CONTENT){	    	
	        	ArrayList<Conversation> collectionsSub = new ArrayList<Conversation>(MAX_CONVERSATION_CONTENT);
	        	collectionsSub.addAll(collections.subList(0, MAX_CONVERSATION_CONTENT));
	            return collectionsSub;
	        }
	        return collections;
	    }

        /**
         * Runs on the UI thread and replaces the adapter with one over this result; any error only
         * logs a warning.
         */
        protected void onPostExecute(ArrayList<Conversation> result) {
        	try{
   		 		Launcher launcher	= Launcher.getActiveInstance();
           		mAdapter   		= new ConversationAdapter(launcher, result);            			
           		mListViewConversation.setAdapter(mAdapter);			
           		mAdapter.notifyDataSetChanged();
        	}
            catch (Exception e) {
                Log.w(TAG, "Error:" + e);
       }
    }
  }

	public void startConversationLoader(){
		// Each call creates a new task, since an AsyncTask instance can execute only once.
		mConversationLoader = (ConversationLoader) new ConversationLoader().execute();
	}
	
	public void stopConversationLoader(){
		// Only a task in the RUNNING state is cancelled; cancel(true) may interrupt the background
		// thread.
		if (mConversationLoader != null && mConversationLoader.getStatus() == AsyncTask.Status.RUNNING) {
			mConversationLoader.cancel(true);
        }
	}

  public class ConversationAdapter extends BaseAdapter {
	    
	    /**
	     * The list from one load, shared with the finished task and never changed by the adapter.
	     */
	    private final ArrayList<Conversation>	mConversations;
	    private final LayoutInflater		mInflater;
	    private final Context			    mContext;

	    public ConversationAdapter(Context context, ArrayList<Conversation> conversations ) {	    	
	        mConversations		= conversations;
	        mContext			= context;
	        mInflater			= LayoutInflater.from(context);
	    }

	    public int getCount() {
	        return mConversations.size();
	    }

	    public Conversation getItem(int position) {
	        return mConversations.get(position);
	    }

	    public long getItemId(int position) {
	        // The provider row id is used as item id, so ids from different sources can coincide.
	        return mConversations.get(position).mId;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	        View view;

	        // Reuses a recycled row when given one; each of the three types sets both the icon and
	        // the subject text, so no stale values stay behind for them.
	        if (convertView == null) {
	            view = mInflater.inflate(R.layout.widget_conversation_row, parent, false);
	        } else {
	            view = convertView;
	        }

	        TextView		_conversationFrom		= view.findViewById(R.id.conversation_from);
	        TextView		_conversationSubject 	= view.findViewById(R.id.conversation_subject);
	        TextView		_conversationTime 		= view.findViewById(R.id.conversation_time);
	        ImageView		_conversationType		= view.findViewById(R.id.conversation_type);
	        
	        Conversation conversationObj = getItem(position);
	        
	        // Conversation FROM	
	        _conversationFrom.setText(conversationObj.mAddress);
	        // Conversation TIME	
	        _conversationTime.setText(DateUtils.getRelativeTimeSpanString(mContext, conversationObj.mTime, false));
	        
	        // Conversation SUBJECT & ICON	     
	        if ( conversationObj.mType == Conversation.SMS_CONVERSATION ){
	        	_conversationType.setImageDrawable( mIconSMSIncoming);
	        	
	        	// Bodies shorter than 40 characters show in full; a 45-character body shows its
	        	// first 40 characters plus "...", and a null body clears the text.
	        	if (conversationObj.mBody == null || conversationObj.mBody.length() < 40){
	        	_conversationSubject.setText(conversationObj.mBody);
	        	}
	        	else{
	        		StringBuilder sb = new StringBuilder();
	        		sb.append(  conversationObj.mBody.subSequence(0, 40));
	        		sb.append("...");
	        		_conversationSubject.setText(sb.toString());
	        	}
	        }
	        if ( conversationObj.mType == Conversation.PHONE_CONVERSATION ){
	        	if ( conversationObj.mStatus == CallLog.Calls.MISSED_TYPE ) {
		        	_conversationType.setImageDrawable( mIconCallMissed);
		        	_conversationSubject.setText(R.string.missed_call);
	        	} else if ( conversationObj.mStatus == CallLog.Calls.INCOMING_TYPE ){
		        	_conversationType.setImageDrawable( mIconCallIncoming);
		        	Resources res = getContext().getResources();
		        	String duration = res.getString(R.string.duration);
		        	// Under one minute shows seconds, for example 45; longer calls show whole
		        	// minutes by integer division, so 125 seconds shows as 2.
		        	if(conversationObj.mDuration < 60){
		        		StringBuilder sb = new StringBuilder(duration);
		        		sb.append(conversationObj.mDuration).append(res.getString(R.string.seconds));
		        		_conversationSubject.setText(sb.toString());
		        	}else{
		        		StringBuilder sb = new StringBuilder(duration);
		        		sb.append(conversationObj.mDuration / 60).append(res.getString(R.string.minutes));
		        		_conversationSubject.setText(sb.toString());
		        	}
	        	} else {
	        		// Other call types (rejected, blocked, voicemail) have no icon or subject.
	        		_conversationType.setImageDrawable(null);
	        		_conversationSubject.setText(null);
	        	}
	        }
	        // Same 40-character cut as SMS, but a null subject shows the localized no-subject text
	        // instead of blank.
	        if ( conversationObj.mType == Conversation.MMS_CONVERSATION ){
	        	_conversationType.setImageDrawable( mIconMMSIncoming );
	        	 if (conversationObj.mBody != null) {
	        		 if (conversationObj.mBody.length() < 40){
	        			 _conversationSubject.setText(conversationObj.mBody);
	        		 }
	        		 else{
	        			 StringBuilder sb = new StringBuilder();
			        		sb.append(  conversationObj.mBody.subSequence(0, 40));
			        		sb.append("...");
			        		_conversationSubject.setText(sb.toString());
	        		 }
	        	 } else {
	        		 _conversationSubject.setText(getContext().getResources().getString(R.string.no_subject));
	        	 }
	        }	        
	        return view;
	    }
	}
	

	/**
	 * Builds a VIEW intent from the row's stored URI and passes it to the launcher's activity
	 * controller; SMS and MMS open the thread URI, calls open the call log entry.
	 */
	private static class ConversationClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(final AdapterView<?> l, final View v, final int position, final long id) {
			Conversation conv = (Conversation)l.getItemAtPosition(position);
			if ( conv.mType == Conversation.SMS_CONVERSATION ){
				try {
					final Intent showSMS = new Intent();
					showSMS.setAction(Intent.ACTION_VIEW);
					showSMS.setData(Uri.parse(conv.mIntentData));
					final Launcher launcher = Launcher.getActiveInstance();
					launcher.getActivityController().startActivitySafely(showSMS);	    	
				}catch (Exception e ){   
					Log.w(TAG, "Error:" + e);
				}
			}
			else if ( conv.mType == Conversation.PHONE_CONVERSATION ){
				try {
						final Intent showCALLLOG = new Intent();
						showCALLLOG.setAction(Intent.ACTION_VIEW);
						showCALLLOG.setData(Uri.parse(conv.mIntentData));
						final Launcher launcher = Launcher.getActiveInstance();
						launcher.getActivityController().startActivitySafely(showCALLLOG);	    
				}catch (Exception e ){ // if the call log entry can't be opened, open the dialer instead
					final Intent showCALLLOG = new Intent();
					showCALLLOG.setAction(Intent.ACTION_DIAL);
					final Launcher launcher = Launcher.getActiveInstance();
					launcher.getActivityController().startActivitySafely(showCALLLOG);
				}
			} else if ( conv.mType == Conversation.MMS_CONVERSATION ){
				try {
					final Intent showMMS = new Intent();
					showMMS.setAction(Intent.ACTION_VIEW);
					showMMS.setData(Uri.parse(conv.mIntentData));

					final Launcher launcher = Launcher.getActiveInstance();
					launcher.getActivityController().startActivitySafely(showMMS);	    	
				}catch (Exception e ){   
					Log.w(TAG, "Error:" + e);
				}
			}
		}
	}
	
	/**
	 * Also removes the pending check so a cancelled gesture cannot fire a late long click.
	 */
	public void cancelLongPress() {
        super.cancelLongPress();
        mHasPerformedLongPress = false;
        if (mPendingCheckForLongPress != null) {
            removeCallbacks(mPendingCheckForLongPress);
        }
    }
	
	@Override
	public void onCreate() {
	    // Drawables must be loaded before load, because load applies mListSelector to the list.
	    onLoadDrawables();
	    load();
	}
	  
	@Override
	public void onPause() {
	}
	
	@Override
	public void onDestroy() {
		// Cancels a running load so its onPostExecute does not touch the list afterwards.
		stopConversationLoader();
		mConversations.clear();
		mPersonsList.clear();
		mAdapter = null;
	   	// Each observer is unregistered separately, skipping any that are null.
	   	if (mPhoneObserver != null) {
       		Launcher launch = Launcher.getActiveInstance();
       		ContentResolver contentResolver = launch.getContentResolver();
       		contentResolver.unregisterContentObserver(mPhoneObserver);
       	}
       	if (mSMSObserver != null) {
       		Launcher launch = Launcher.getActiveInstance();
       		ContentResolver contentResolver = launch.getContentResolver();
       		contentResolver.unregisterContentObserver(mSMSObserver);
       	}
       	if (mMMSObserver != null) {
    		Launcher launch = Launcher.getActiveInstance();
    		ContentResolver contentResolver = launch.getContentResolver();
    		contentResolver.unregisterContentObserver(mMMSObserver);
    	}
       	if (mContactsObserver != null) {
    		Launcher launch = Launcher.getActiveInstance();
    		ContentResolver contentResolver = launch.getContentResolver();
    		contentResolver.unregisterContentObserver(mContactsObserver);
    	}
       	// Nulling the resolver and observers means load must run again before observers or
       	// getMMSAddress are used.
       	mContentResolver = null;
       	mPhoneObserver = null;
       	mSMSObserver = null;
       	mMMSObserver = null;
       	mContactsObserver = null;
	}
	
	@Override
	public void setTag( Object tag)
	{
		super.setTag(tag);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action 	= event.getAction();
		// After a long press fires, the next event is consumed here so the list does not also
		// treat the gesture as a tap.
		if (mHasPerformedLongPress) {
			mHasPerformedLongPress = false;
			return true;
		} else {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Only the down event starts the delayed check; moves do not cancel it.
				postCheckForLongClick();
				break;
			case MotionEvent.ACTION_UP:	
			case MotionEvent.ACTION_CANCEL:
				mHasPerformedLongPress = false;
				// Releasing or cancelling before the delay removes the check, so no long click
				// happens.
				if (mPendingCheckForLongPress != null) {
					removeCallbacks(mPendingCheckForLongPress);
				}
                break;
            }
			// Returning false lets the list keep handling ordinary touches and clicks.
			return false;
        }
	}
	
	@Override
	public void onLoadDrawables(){
	    // Each drawable comes from the selected theme, with a bundled resource used when the theme
	    // returns null.
	    Theme theme = ThemeHandler.SELECTED_THEME;
	    Context context = getContext();
	    
	    mBackgroundDrawable = theme.getDrawable(theme.mWidgets.WidgetConversations.DrawableNormal, context);
	    if (mBackgroundDrawable == null) {
	        mBackgroundDrawable = getResources().getDrawable(R.drawable.dialog);
	    }
	    setBackgroundDrawable(mBackgroundDrawable);
	    
	    mIconCallIncoming = theme.getDrawable(theme.mIcons.Icon_ConversationCallIncoming.DrawableNormal, context);
	    if (mIconCallIncoming == null) {
	        mIconCallIncoming = getResources().getDrawable(R.drawable.conversation_call_incoming);
	    }
	    mIconCallMissed = theme.getDrawable(theme.mIcons.Icon_ConversationCallMissed.DrawableNormal, context);
	    if (mIconCallMissed == null) {
	        mIconCallMissed = getResources().getDrawable(R.drawable.conversation_call_missed);
	     }
	    mIconSMSIncoming = theme.getDrawable(theme.mIcons.Icon_ConversationSMSIncoming.DrawableNormal, context);
	    if (mIconSMSIncoming == null) {
	        mIconSMSIncoming = getResources().getDrawable(R.drawable.conversation_sms);
	    }
	    mIconMMSIncoming = theme.getDrawable(theme.mIcons.Icon_ConversationMMSIncoming.DrawableNormal, context);
	    if (mIconMMSIncoming == null) {
	        mIconMMSIncoming = getResources().getDrawable(R.drawable.conversation_mms);
	    }

	    // States are matched in the order added, so pressed is tested before focused.
	    mListSelector = new StateListDrawable();
	    mListSelector.addState(View.PRESSED_ENABLED_STATE_SET, theme.getDrawable(theme.mGlobal.ListItem.DrawablePressed, context));
	    mListSelector.addState(View.FOCUSED_STATE_SET, theme.getDrawable(theme.mGlobal.ListItem.DrawableFocused, context));
	    mListSelector.addState(StateSet.WILD_CARD, theme.getDrawable(theme.mGlobal.ListItem.DrawableFocused, context));
        mListSelector.addState(new int[0], theme.getDrawable(theme.mGlobal.ListItem.DrawableNormal, context));
        // On a later call, after load has created the list, the new selector is applied right
        // away.
        if (mListViewConversation != null) {
            mListViewConversation.setSelector(mListSelector);
        }
	}
}

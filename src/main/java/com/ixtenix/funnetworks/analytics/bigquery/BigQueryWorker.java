/*
 * Queues analytics events in a local database and uploads them to a backend in batches, doing all
 * database and network work on one background handler thread. Callers post add or send requests
 * from any thread; each request becomes a Runnable that runs a database transaction, updates an
 * in-memory pending count and reports back through a handler-wrapped feedback callback. The
 * database is closed a minute after the last posted task ends, and every post first cancels that
 * pending close. A failed upload is retried once against the default backend URL, and each upload
 * also forwards the batch and its query parameters to a separate reporting call.
 */
package com.ixtenix.funnetworks.analytics.bigquery;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.jkjoy.Initialization;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.analytics.bigquery.db.BigQueryEventDatabase;
import com.ixtenix.funnetworks.exceptions.NonFatalReporting;
import com.ixtenix.funnetworks.grid.GridManager;
import com.ixtenix.funnetworks.signature.Signature;
import com.ixtenix.funnetworks.signature.SignatureType;
import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.MyHttpResponse;
import com.ixtenix.funnetworks.util.RESTClient;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.talkingfriends.db.DatabaseExecuteCallback;
import com.ixtenix.talkingfriends.task.HandlerTaskFeedbackWrapper;
import com.ixtenix.talkingfriends.task.TaskFeedback;

import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * Controls BigQueryEventDatabase and backend communication.
 * 
 * Public: Single-thread
 */
public class BigQueryWorker {

	private static final String TAG = "BigQueryWorker";

	private static final int SEND_TIMEOUT_MS = 20000;

	private static final String HANDLER_NAME = "BigQueryWorker";

	/**
	 * Delay from the end of a posted task until the database is closed; any later post cancels the
	 * close before it fires.
	 */
	private static final long DATABASE_CLOSE_AFTER_MS = 60000; // 1 minute

	/**
	 * When true, every event of a batch is logged verbosely before it is sent.
	 */
	public static boolean DEBUG = false;

	private final Context context;

	/**
	 * Created in init(), so init() must run before any post method or these fields are still null.
	 */
	private Handler handler;
	private BigQueryEventDatabase database;
	/**
	 * One shared instance, so that removeCallbacks in dbCloseStop can cancel exactly the close
	 * that dbCloseStart queued.
	 */
	private Runnable dbCloser;

	/**
	 * In-memory mirror of the stored event rows: read from the table 5 seconds after init,
	 * incremented per added event and reduced by each sent batch. The shown code writes it only
	 * inside runnables on the handler thread.
	 */
	private long pendingEventCount;

	/**
	 * Last posted send task, kept so a newer send request can remove one that is still queued;
	 * several quick requests then collapse into one upload.
	 */
	private Runnable sender;

	/**
	 * When it has text, the first send attempt uses it as the base URL; the fallback attempt
	 * ignores it.
	 */
	private String urlOverride;

	public BigQueryWorker(Context context) {
		this.context = context;
		Assert.notNull(context, "context must not be null");
	}

	public void init() {
		// The looper thread runs at background priority and is never quit here, so it lives as
		// long as the process.
		HandlerThread handlerThread = new HandlerThread(HANDLER_NAME, Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();
		Looper looper = handlerThread.getLooper();
		handler = new Handler(looper);
		database = new BigQueryEventDatabase(context);
		dbCloser = new Runnable() {
			@Override
			public void run() {
				getDatabase().close();
				Logger.debug(TAG, "Database closed.");
			}
		};
		postReadPendingEventCount();
	}

	private void postReadPendingEventCount() {
		dbCloseStop();
		// read the pending event count 5 seconds after init
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				getDatabase().executeInTransaction(new DatabaseExecuteCallback<Void>() {
					@Override
					public Void doInDatabase(SQLiteDatabase db) {
						pendingEventCount = getDatabase().getBigQueryEventTable().countAll(db);
						return null;
					}
				});
				dbCloseStart();
			}
		};
		// The count is read 5 seconds later inside a transaction, and the close timer is restarted
		// afterwards.
		handler.postDelayed(runnable, 5 * 1000);
	}

	/**
	 * Add an event to database.
	 * 
	 * Public: Thread safe
	 */
	public void postAddEvent(final BigQueryEvent bqEvent) {
		postAddEvent(bqEvent, null);
	}

	/**
	 * Add an event to database.
	 * 
	 * @param onEventAdded
	 *            Feedback callback (with result), optional (can be NULL)
	 * 
	 * Public: Thread safe
	 */
	public void postAddEvent(final BigQueryEvent bqEvent, TaskFeedback<Long> onEventAdded) {
		// Cancels a queued close so the database is not closed between this post and the run.
		dbCloseStop();
		// create feedback wrapper, so feedback callback is also handled in this thread context
		final HandlerTaskFeedbackWrapper<Long> wrapper = onEventAdded != null ? new HandlerTaskFeedbackWrapper<>(onEventAdded, handler) : null;
		// Reports the count after the insert (3 pending becomes 4). Any exception is reported as
		// non-fatal and passed to onError; the close timer restarts in both cases.
		Runnable saver = new Runnable() {
			@Override
			public void run() {
				try {
					addEvent(bqEvent);
					if (wrapper != null) wrapper.onFinish(pendingEventCount);
				} catch (Exception e) {
					NonFatalReporting.postNonFatalException(e);
					if (wrapper != null) wrapper.onError(e);
				}
				dbCloseStart();
			}
		};
		handler.post(saver);
	}

	/**
	 * The row insert and the counter increment happen in the same callback, so the counter only
	 * grows if add() returns normally.
	 */
	private void addEvent(final BigQueryEvent bqEvent) {
		getDatabase().executeInTransaction(new DatabaseExecuteCallback<Void>() {
			@Override
			public Void doInDatabase(SQLiteDatabase db) {
				getDatabase().getBigQueryEventTable().add(db, bqEvent);
				pendingEventCount++;
				return null;
			}
		});
	}

	/**
	 * Get URL, get all pending events from database and send them to backend.
	 * 
	 * Public: Thread safe
	 */
	public void postSendEvents(TaskFeedback<Long> onEventsSent) {
		postSendEvents(false, onEventsSent);
	}

	/**
	 * Synchronized because callers on any thread replace and remove the shared sender field.
	 */
	private synchronized void postSendEvents(final boolean useFallbackUrl, TaskFeedback<Long> onEventsSent) {
		dbCloseStop();
		if (sender != null) handler.removeCallbacks(sender);
		// create feedback wrapper, so feedback callback is also handled in this thread context
		final HandlerTaskFeedbackWrapper<Long> wrapper = onEventsSent != null ? new HandlerTaskFeedbackWrapper<>(onEventsSent, handler) : null;
		sender = new Runnable() {
			@Override
			public void run() {
				// The URL is chosen when the task runs, so an override set after posting still
				// applies.
				BackendUrl backendUrl = getEventsBaseUrl(useFallbackUrl);
				try {
					// False means nothing was sent (no uid or no stored events), which is reported
					// as a cancel rather than an error.
					boolean eventsSent = sendEvents(backendUrl);
					if (wrapper != null) {
						if (eventsSent) {
							wrapper.onFinish(pendingEventCount);
						} else {
							wrapper.onCancel();
						}
					}
				} catch (BigQueryEventSendException e) {
					// Retries only when neither this attempt nor its URL was already the fallback;
					// with no override the first URL already is the fallback, so a failure goes
					// straight to onError. The return skips dbCloseStart because the retry task
					// starts the timer itself.
					if (!useFallbackUrl && !backendUrl.isFallbackUrl) {
						Logger.warning(TAG, "Sending to BE failed; retrying with fallback URL");
						postSendEvents(true, wrapper);
						return;
					} else {
						if (wrapper != null) wrapper.onError(e);
					}
				} catch (Exception e) {
					NonFatalReporting.postNonFatalException(e);
					if (wrapper != null) wrapper.onError(e);
				}
				dbCloseStart();
			}
		};
		handler.post(sender);
	}

	/**
	 * Load, send and delete run in one transaction; if sendToBe throws, the delete is never
	 * reached and the events stay stored for the next attempt.
	 */
	private boolean sendEvents(final BackendUrl backendUrl) {
		return getDatabase().executeInTransaction(new DatabaseExecuteCallback<Boolean>() {
			@Override
			public Boolean doInDatabase(SQLiteDatabase db) {
				if (!FunNetworks.isUidAvailable()) {
					Logger.debug(TAG, "Not sending events; uid null");
					return false;
				}
				// get events
				List<BigQueryEvent> events = getDatabase().getBigQueryEventTable().load(db);
				if (events == null || events.size() == 0) {
					Logger.debug(TAG, "Not sending events; no new events");
					return false;
				}
				// send events
				Logger.debug(TAG, "Sending events to backend...");
				// DEBUG print
				Logger.verbose(TAG, "* Got %s new events", events.size());
				if (DEBUG) {
					for (BigQueryEvent event : events) {
						Logger.verbose(TAG, "* %s", event);
					}
				}
				try {
					sendToBe(events, backendUrl);
				} catch (Exception e) {
					Logger.error(TAG, "Cannot send events to backend: " + e);
					throw new BigQueryEventSendException(e);
				}
				Logger.debug(TAG, "Events sent successfully");
				// and remove all sent events
				getDatabase().getBigQueryEventTable().delete(events, db);
				// Rows added before the delayed count read can make the batch larger than the
				// counter, e.g. 10 pending minus 12 sent gives -2, which is clamped to 0.
				pendingEventCount -= events.size();
				if (pendingEventCount < 0) {
					Logger.error(TAG, "pendingEventCount < 0 = " + pendingEventCount);
					pendingEventCount = 0;
				}
				Logger.verbose(TAG, "%s events cleared", events.size());
				return true;
			}
		});
	}

	/**
	 * Each stored event's JSON data gets its seqNum added and becomes one element of the POST body
	 * array.
	 */
	private void sendToBe(List<BigQueryEvent> events, BackendUrl backendUrl) throws Exception {
		JSONArray eventsJ = new JSONArray();
		for (BigQueryEvent event : events) {
			JSONObject eventJ = new JSONObject(event.data);
			eventJ.put("seqNum", event.sequenceNumber);
			eventsJ.put(eventJ);
		}

		// find platform (last path segment of the grid URL prefix)
		String platform = FunNetworks.getGridURLPrefix().substring(FunNetworks.getGridURLPrefix().lastIndexOf("/") + 1);

		// build URL & query string
		String uid = Util.getUID(context);
		long timestamp = System.currentTimeMillis();
		String signature = Util.SHA1(Signature.getSignature(SignatureType.EVENT, timestamp, context));
		Uri.Builder builder = new Uri.Builder();
		builder.appendQueryParameter("uid", uid).appendQueryParameter("ts", "" + timestamp).appendQueryParameter("s",
                signature).appendQueryParameter("platform", platform).appendQueryParameter("appId", FunNetworks.getPackageName()).appendQueryParameter(
                "appVersion", FunNetworks.getVersion()).appendQueryParameter("cc", Util.getCountryCode(context)).appendQueryParameter(
				"etid", Util.getAppToken(context));
		// Flags that an override was set but the default URL is being used.
		if (backendUrl.fellBackToDefaultUrl) builder.appendQueryParameter("f", "true");
		if (FunNetworks.getAccountId() != null) builder.appendQueryParameter("acId", FunNetworks.getAccountId());

		// The builder has no scheme or authority, so it builds to just "?uid=...&ts=...", which is
		// appended to the base URL.
		String url = backendUrl.baseUrl + builder.build().toString();

		// POST request body
		String data = eventsJ.toString();

		// also report the events to Aliyun
		sendToAli(eventsJ, builder);

		// POST request
		Logger.verbose(TAG, "REST post: %s\nwith body: %s", url, data);
		Map<String, String> headers = new TreeMap<>();
		headers.put("Content-Type", "application/json");
		MyHttpResponse response = RESTClient.getResponse(url, data, RESTClient.RequestType.POST, FunNetworks.getUserAgent(), new StringBuilder(), SEND_TIMEOUT_MS, headers);
		int responseCode = response.getResponseCode();
		String responseMessage = response.getResponseMessage();
		// The code and message are read before the connection is closed, so they remain usable
		// afterwards.
		response.closeConnection();

		// analyze
		Logger.verbose(TAG, "REST response code: %s, with reason: %s", responseCode, responseMessage);
		// Any status other than 200 throws, which sendEvents wraps as a send exception and so can
		// trigger the fallback retry.
		if (responseCode != HttpURLConnection.HTTP_OK) {
			Logger.error(TAG, "Check signature magic (file 'assets/signature.json')");
			throw new Exception(TAG + " Error in response: code: " + responseCode + ", msg: " + responseMessage);
		}
		// response OK:
		// * 200 Events recorded
	}

	/**
	 * The default URL is https, an authority from replaceApps2Maybe, then /rest/data/1/events. Its
	 * third flag is true only when a non-empty override was bypassed.
	 */
	private BackendUrl getEventsBaseUrl(boolean useFallbackUrl) {
		if (useFallbackUrl || !StringUtils.hasText(urlOverride)) {
			Uri.Builder builder = new Uri.Builder();
			builder.scheme("https").encodedAuthority(FunNetworks.replaceApps2Maybe("apps.backend.example", FunNetworks.getBaseUrl(context), context)).appendPath("rest").appendPath("data").appendPath("1").appendPath("events");
			Log.d(TAG, "builder sends events to: " + builder.build().toString());
			return new BackendUrl(builder.build().toString(), true, StringUtils.hasText(urlOverride));
		}
		return new BackendUrl(urlOverride, false, false);
	}

	private void dbCloseStart() {
		handler.postDelayed(dbCloser, DATABASE_CLOSE_AFTER_MS);
	}

	private void dbCloseStop() {
		handler.removeCallbacks(dbCloser);
	}

	/*
	 * Getters/setters
	 */

	/**
	 * Do NOT use.
	 */
	public BigQueryEventDatabase getDatabase() {
		return database;
	}

	public long getPendingEventCount() {
		return pendingEventCount;
	}

	public String getUrlOverride() {
		return urlOverride;
	}

	/**
	 * Takes effect on the next send task that runs, not on one already running.
	 */
	public void setUrlOverride(String urlOverride) {
		this.urlOverride = urlOverride;
		Logger.debug(TAG, "setUrlOverride sends events to: %s", this.urlOverride);
	}

	/**
	 * Appends three parameters to the shared builder and folds all parameters into one extra JSON
	 * object at the end of the batch. Uri.getQueryParameter returns the first value, so when
	 * sendToBe already added uid, that value wins over the one added here.
	 */
	private void sendToAli(JSONArray eventsJ, Uri.Builder builder) throws JSONException {
		// send directly to Aliyun
		String jinke_user_id = context.getSharedPreferences("Jinke", Context.MODE_PRIVATE).getString("OpenId", "0");
		String uid = Util.getUDID(context);
		if (TextUtils.isEmpty(uid)) {
			// Without a device id, a random 24-character UUID prefix is used, so the value changes
			// on every call.
			uid = UUID.randomUUID().toString().substring(0, 24);
		}
		String uh = GridManager.getUdidHash(context);
		if (TextUtils.isEmpty(uh)) {
			// Without a stored hash, the first 12 characters of uid are used.
			uh = uid.substring(0, 12);
		}
		builder.appendQueryParameter("jinke_user_openid", jinke_user_id) //
				.appendQueryParameter("uid", uid).appendQueryParameter("uh", uh);

		Uri uri = builder.build();

		// Each distinct parameter name becomes one string field of this object.
		JSONObject event = new JSONObject();
		Set<String> set = uri.getQueryParameterNames();
		Iterator<String> iterator = set.iterator();
		while (iterator.hasNext()) {
			String name = iterator.next();
			String value = uri.getQueryParameter(name);
			event.put(name, value);
		}
		eventsJ.put(event);
		String body = eventsJ.toString();

		// 数据上报到阿里
		Initialization.customizeEventToALiYun(9998, body);
		Logger.verbose(TAG, "sendToAli REST post: with body: %s", body);
	}

	/**
	 * Sends one event straight to the reporting call on the caller's thread, without storing it or
	 * posting to the handler. No uid is added first, so the device id from sendToAli is the only
	 * uid; JSON errors are printed and dropped.
	 */
	public void sendUnityToAli(BigQueryEvent bqe) {
		try {
			JSONArray eventsJ = new JSONArray();

			// build URL & query string
			long timestamp = System.currentTimeMillis();
			String signature = Util.SHA1(Signature.getSignature(SignatureType.EVENT, timestamp, context));
			String platform = FunNetworks.getPlatformUrlPath();
			Uri.Builder builder = new Uri.Builder();
			builder.appendQueryParameter("ts", "" + timestamp) //
					.appendQueryParameter("s", signature) //
					.appendQueryParameter("platform", platform) //
					.appendQueryParameter("appId", FunNetworks.getPackageName()) //
					.appendQueryParameter("appVersion", FunNetworks.getVersion()) //
					.appendQueryParameter("cc", Util.getCountryCode(context)) //
					.appendQueryParameter("etid", Util.getAppToken(context));

			JSONObject eventJ = new JSONObject(bqe.data);
			eventJ.put("seqNum", bqe.sequenceNumber);
			eventsJ.put(eventJ);
			sendToAli(eventsJ, builder);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/*
	 * Classes
	 */

	private class BackendUrl {

		/**
		 * isFallbackUrl marks the default URL, which stops a further retry; fellBackToDefaultUrl
		 * adds f=true to the query.
		 */
		private boolean isFallbackUrl;
		private boolean fellBackToDefaultUrl;
		private String baseUrl;

		public BackendUrl(String baseUrl, boolean isFallbackUrl, boolean fellBackToDefaultUrl) {
			this.baseUrl = baseUrl;
			this.isFallbackUrl = isFallbackUrl;
			this.fellBackToDefaultUrl = fellBackToDefaultUrl;
		}

	}

}

package mobi.zallefen;

import android.content.Context;
import android.os.Bundle;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import mobi.zallefen.events.PAEvent;
import mobi.zallefen.events.PAEventManager;
import mobi.zallefen.external.PAOutbrainListener;
import mobi.zallefen.external.PAOutbrainManager;
import mobi.zallefen.gcm.PAGcmListener;
import mobi.zallefen.gcm.PAGcmManager;
import mobi.zallefen.models.PAArticle;
import mobi.zallefen.models.PACampaign;
import mobi.zallefen.models.PAFeature;
import mobi.zallefen.models.PANotification;
import mobi.zallefen.models.PATemplate;
import mobi.zallefen.notifications.PANotificationBuilder;
import mobi.zallefen.sync.PASyncConfigurationModel;
import mobi.zallefen.sync.PASyncManager;
import mobi.zallefen.tags.PATag;
import mobi.zallefen.tags.PATagManager;
import mobi.zallefen.tags.PATagsListener;
import mobi.zallefen.utils.PAConfig;
import mobi.zallefen.utils.PADeviceUtils;
import mobi.zallefen.utils.PAGeneralUtils;
import mobi.zallefen.utils.PALogger;
import mobi.zallefen.utils.PASharedData;
import mobi.zallefen.utils.PAStringUtils;
import mobi.zallefen.webservice.PASenderListener;
import mobi.zallefen.webservice.PASenderRegistrationListener;
import mobi.zallefen.webservice.PAServerManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZalleFen 
{
	/***
	 * static instance of singleton ZalleFen class
	 */
	private static ZalleFen mManager = null;
	/**
	 * reference to database sync manager born after registration
	 */
	private static PASyncManager mSyncManager = null;
	
	
	/**************************************************************************************************************
	 * 
	 * PUBLIC FUNCTIONS
	 * PUBLIC
	 * PUBLIC
	 * 
	 **************************************************************************************************************/

	/***
	 * returns the gcmListener variable which manages all GCM related actions
	 * see PAGcmListener class
	 * @param {Context} context required due to ZalleFen singleton instance
	 */
	public static PAGcmListener getGcmListener(Context ctx)
	{
		if (mManager == null)
			mManager = getInstance(ctx);

		return mManager.gcmListener;
	}

	/***
	 * calling this method will set the gcmListener variable so you'll have access to all GCM related actions
	 * see PAGcmListener class
	 * @param {Context} context required due to ZalleFen singleton instance
	 * @param {PAGcmListener} gcmListener will manage GCM related events
	 */
	public static void setGcmListener(Context ctx, PAGcmListener gcmListener)
	{
		if (mManager == null)
			mManager = getInstance(ctx);

		mManager.gcmListener = gcmListener;
	}
	
	
	
	/***
	 * returns the notificationListener variable which manages notification display
	 * see PANotificationListener class
	 * @param {Context} context required due to ZalleFen singleton instance
	 */
	public static PANotificationListener getNotificationListener(Context ctx)
	{
		if (mManager == null)
			mManager = getInstance(ctx);

		return mManager.notificationListener;
	}

	/***
	 * returns the notificationProcessor variable which manages the push notification extractor
	 * see PANotificationProcessor class
	 * @param {Context} context required due to ZalleFen singleton instance
	 */
	public static PANotificationProcessor getNotificationProcessor(Context ctx)
	{
		if (mManager == null)
			mManager = getInstance(ctx);

		return mManager.notificationProcessor;
	}
	
	/***
	 * calling this method will set the pushListener variable in order to manage notification display
	 * see PANotificationListener class
	 * @param {Context} context required due to ZalleFen singleton instance
	 * @param {PANotificationListener} pushListener
	 */
	public static void setNotificationListener(Context ctx, PANotificationListener pushListener)
	{
		if (mManager == null)
			mManager = getInstance(ctx);

		mManager.notificationListener = pushListener;
	}
	
	
	/***
	 * calling this method will set the pushNotificationProcessor variable in order to manage
	 * the push notification extractor.
	 * @param {Context} context required due to ZalleFen singleton instance
	 * @param {PANotificationProcessor} pushNotificationProcessor
	 */
	public static void setNotificationProcessor(Context ctx, PANotificationProcessor pushNotificationProcessor)
	{
		if (mManager == null)
			mManager = getInstance(ctx);

		mManager.notificationProcessor = pushNotificationProcessor;
	}

	/***
	 * triggers & registering to GCM and ZalleFen
	 * @param {Context} context required due to ZalleFen singleton instance
	 */	
	public static void register(Context context)
	{
		PALogger.log("Register to ZalleFen called");
		
		mManager = getInstance(context);
		String sdkKey = PAGeneralUtils.getSdkKey(mManager.mAppContext);

		// Without an SDK key nothing is stored or registered and no error reaches the caller
		// beyond the log.
		if (sdkKey == null || sdkKey.length() == 0)
		{
			PALogger.logError("Can't find SDK key. Are you sure it's in your app manifest?");
			return;
		}
		
		mManager.internalInit(sdkKey);
		mManager.register();
		
		if (isPushEnabled(mManager.mAppContext))
			PAGcmManager.register(mManager.mAppContext);
	}

	/**
	 * enablePush method should be called to disable push notifications (they are enabled by default)
	 * @param ctx
	 * @param isEnabled
	 */
	public static void enablePush(Context ctx, boolean isEnabled)
	{
		mManager = getInstance(ctx.getApplicationContext());
		PALogger.log("enablePush to ZalleFen called");
		// The flag is stored inverted; a missing preference reads as false, which makes push
		// enabled by default.
		PASharedData.getInstance(mManager.mAppContext).setPrefBoolean("KEY_PUSH_DISABLED", !isEnabled);
		
		String sdkKey = PAGeneralUtils.getSdkKey(mManager.mAppContext);
				
		if (sdkKey == null || sdkKey.length() == 0)
		{
			PALogger.logError("Can't find SDK key. Are you sure it's in your app manifest?");
			return; 
		}
		
		if (isEnabled)
		{
			mManager.register();
			PAGcmManager.register(ctx.getApplicationContext());
		}
		else
		{
			mManager.unRegister();
			PAGcmManager.unregister(ctx.getApplicationContext());
		}
	}

	/**
	 * by default sound is enabled for notifications. Call enableSound to disable
	 * @param ctx
	 * @param isEnabled
	 */
	public static void enableSound(Context ctx, boolean isEnabled)
	{
		mManager = getInstance(ctx.getApplicationContext());
		PALogger.log("enableSound in ZalleFen called");
		PASharedData.getInstance(mManager.mAppContext).setPrefBoolean("KEY_SOUND_DISABLED", !isEnabled);
	}

	/**
	 * by default vibrate is enabled for notifications. Call enableVibrate to disable
	 * @param ctx
	 * @param isEnabled
	 */
	public static void enableVibrate(Context ctx, boolean isEnabled)
	{
		mManager = getInstance(ctx.getApplicationContext());
		PALogger.log("enableVibrate in ZalleFen called");
		PASharedData.getInstance(mManager.mAppContext).setPrefBoolean("KEY_VIBRATE_DISABLED", !isEnabled);
	}

	/***
	 * stores the registrationId and sends it to the ZalleFen server,
	 * the GCM listener is informed of the result
	 * @param {Context} context
	 * @param {String} registrationId
	 */
	public static void setRegistrationId(Context ctx, final String registrationId)
	{
		try
		{
			PASharedData.getInstance(ctx).setPrefString("KEY_PUSH_TOKEN", registrationId);
			final String sdkKey = PAGeneralUtils.getSdkKey(ctx); 

			final Context context = ctx;

			PAServerManager.updatePushToken(ctx ,sdkKey, registrationId, new PASenderListener() 
			{
				@Override
				public void response(int statusCode, String statusMessage, JSONObject output)
				{
					if (statusCode == HttpURLConnection.HTTP_OK)
					{
						PASharedData.getInstance(context).setPrefString("GCM_TOKEN", registrationId);
						PASharedData.getInstance(context).setPrefLong("GCM_TOKEN_LAST_UPDATE", System.currentTimeMillis());
	
						//send the registrationId to the client by calling the listener
						PAGcmListener callback = getGcmListener(context);
	
						// The listener is looked up when the response arrives, so a listener set
						// after this call still gets the result.
						if (callback != null)
							callback.onGcmRegistrationFinished(registrationId, null);
					}
					else
					{
						//registration failed! inform the client with onGcmRegistrationFinished & a relevant error
						PAGcmListener callback = getGcmListener(context);
	
						if (callback != null)
							callback.onGcmRegistrationFinished(null, statusMessage);
					}
				}
			});
		}
		catch(Exception e)
		{
			PALogger.logError(e.getLocalizedMessage());
		}

	}

	/**
	 * holder of singleton ZalleFen instance
	 * @param context
	 * @return
	 */
	public static ZalleFen getInstance(Context context)
	{
		if (mManager == null)
			mManager = new ZalleFen(context);

		return mManager;
	}

	/**************************************************************************************************************
	 * 
	 * PRIVATE FUNCTIONS
	 * PRIVATE
	 * PRIVATE
	 * 
	 **************************************************************************************************************/

	/***
	 * application context
	 */
	private Context mAppContext;

	/***
	 * reference to the in-common push notification callback, set on by implementing interface PAGcmListener
	 * see PAGcmListener interface for more
	 */
	private PAGcmListener gcmListener;

	/***
	 * reference to the in-common push notification callback, set on by implementing interface PANotificationListener
	 * see PANotificationListener interface for more
	 */
	private PANotificationListener notificationListener;

	
	/***
	 * reference to the in-common push notification processor, set on by implementing interface PANotificationProcessor
	 * see PANotificationProcessor interface for more
	 */
	private PANotificationProcessor notificationProcessor;
	
	/***
	 * storing sdkKey here for easy access on each request
	 */
	private String mSdkKey;


	
	/**
	 * The key is read from the copy saved by earlier registrations, so it is empty until register
	 * has stored one.
	 */
	private ZalleFen(Context ctx)
	{
		mAppContext = ctx.getApplicationContext();
		// An empty string is the default when no key was ever saved.
		mSdkKey = PASharedData.getInstance(mAppContext).getPrefString("SDK_KEY", "");
	}


	public static boolean isPushEnabled(Context ctx)
	{
		return !PASharedData.getInstance(ctx.getApplicationContext()).getPrefBoolean("KEY_PUSH_DISABLED", false); 
	}

	public static boolean isSoundEnabled(Context ctx)
	{
		return !PASharedData.getInstance(ctx.getApplicationContext()).getPrefBoolean("KEY_SOUND_DISABLED", false); 
	}

	public static boolean isVibrateEnabled(Context ctx)
	{
		return !PASharedData.getInstance(ctx.getApplicationContext()).getPrefBoolean("KEY_VIBRATE_DISABLED", false); 
	}

	public static void buildNotification(Context context, final Bundle bundle, PANotification paNotification, final PANotificationListener listener)
	{
		try
		{
			// This path builds the singleton directly instead of through getInstance, with the
			// same effect.
			if (mManager == null)
				mManager = new ZalleFen(context.getApplicationContext());

			//verify params on note object
			if (PAStringUtils.isEmptyString(paNotification.getText()))
			{
				PALogger.logError("Notification text is mandatory (and currently missing)");
				return;
			}

			PASyncConfigurationModel configurationModel = new PASyncConfigurationModel(context);
			
			//check if app is enabled
			if (configurationModel.isEnabled() == false)
			{	
				PALogger.logError("Application is currently disabled");
				
				if (listener != null)
					listener.onMessageReceived(context, bundle);
				
				return;
			}
			
			// PA_AVAILABLE false means an OS below Android 4.1, where enriched notifications are
			// not built.
			if (PAConfig.PADeviceCapabilities.PA_AVAILABLE == false)
			{
				PALogger.logError("ZalleFen supports Android 4.1 and up");
				
				if (listener != null)
					listener.onMessageReceived(context, bundle);
				
				return;
			}
			
			// A missing campaign id is replaced with "default" before either branch below, so the
			// server request always carries a non-empty id.
			if (PAStringUtils.isEmptyString(paNotification.getCampaignId()))
				paNotification.setCampaignId("default");
			
			if (PAStringUtils.isEmptyString(paNotification.getTitle()))
				paNotification.setTitle(PAGeneralUtils.getApplicationName(context));
			
			// Both an empty sound and the literal "default" are replaced by the stored
			// DEFAULT_SOUND_FILE; if none is stored, the notification keeps its original value.
			if (PAStringUtils.isEmptyString(paNotification.getSound()) || paNotification.getSound().equals("default"))
			{
				String defaultSound = PASharedData.getInstance(context).getPrefString("DEFAULT_SOUND_FILE", "");
				if (defaultSound.length() > 0)
					paNotification.setSound(defaultSound);
			}
			
			//check if campaign json was included, if not - we'll query the ZalleFen server
			//to extract the campaign, before building & displaying the notification
			JSONObject jsonObject = null; 
			
			// The "pa" extra is parsed as a JSON string; malformed JSON throws and lands in the
			// outer catch, which hands the bundle back to the listener unchanged.
			if (bundle.containsKey("pa"))
				jsonObject = new JSONObject(bundle.getString("pa"));
			
			if (jsonObject != null && jsonObject.has("c"))
			{
				JSONObject campaignJsonObject = jsonObject.getJSONObject("c");
				
				if (campaignJsonObject != null)
				{
					// A "c" object embedded in the "pa" bundle extra is used directly and skips
					// the server fetch; the fetch below runs only when "pa" is absent or has no
					// "c".
					PACampaign paCampaign = new PACampaign(campaignJsonObject);
					handleNotificationWithCampaign(paCampaign, context, bundle, paNotification, listener);    			    								
				}
			}
			else // we don't have required campaign in our bundle, so we should fetch it from the ZalleFen server
			{

				PAServerManager.getEnrichmentForCampaign(context.getApplicationContext(), mManager.mSdkKey, paNotification.getCampaignId(), paNotification.getText(), paNotification.getNotificationId(), paNotification.getUrl(), paNotification.getVideoUrl() ,new PASenderListener() 
		           	{
		                 @Override
		                 public void response(int statusCode, String statusMessage, JSONObject output) 
		                 {  
		                	 try
		                	 {
		                		 //if we got a campaign we have to find the selected template & select it for display
		                		 PACampaign paCampaign = new PACampaign(output);
		                		 
		                		 if (paCampaign.isInitialized())
		                		 {
				                	 handleNotificationWithCampaign(paCampaign, context, bundle, paNotification, listener);		                		 
		                		 }
		                		 else
		                		 {
		                			 PALogger.logError("Could not find the selected campaign");
		                			
		                			 if (listener != null)
		                				 listener.onMessageReceived(context, bundle);
		                		 }
		                	 }
		                	 catch(Exception e)
		                	 {
		                		 PALogger.logError("Could not find the selected campaign");
	                			 
	                			 if (listener != null)
	                				 listener.onMessageReceived(context, bundle);
	                			 
	                			 return;
		                	 }
		                 }
		           	});				
			}
		}
		catch(Exception e)
		{
			PALogger.logError("Error building notification. Please check your input");
			 
			if (listener != null)
				listener.onMessageReceived(context, bundle);
		}
	}

	
	private static void handleNotificationWithCampaign(final PACampaign paCampaign, final Context context, final Bundle bundle, final PANotification paNotification, final PANotificationListener listener)
	{
		try
		{  
			// A campaign image fills in only when the notification has none, but a campaign video
			// always overrides the notification's own video.
			if (PAStringUtils.isEmptyString(paCampaign.getImageUrl()) == false && PAStringUtils.isEmptyString(paNotification.getImageUrl()))
				paNotification.setImageUrl(paCampaign.getImageUrl());
			if (PAStringUtils.isEmptyString(paCampaign.getVideoUrl()) == false)
				paNotification.setVideoUrl(paCampaign.getVideoUrl());
			
			//if this template is featuring a Outbrain feature we must fetch recommendations
			//and only then build the notification
			boolean waitForOutbrain = false;
			
			PATemplate mainTemplate = paCampaign.getSelectedTemplate();
			PAFeature mainFeature = null;
			
			if (mainTemplate != null)    	                	
			{
				// Only the first feature of the selected template decides the Outbrain and
				// content-feed paths; get(0) throws on an empty feature list, and the catch below
				// reports that as a build error.
				mainFeature = mainTemplate.getFeatures().get(0);
				
				// A notification waits for Outbrain only when the feature type is
				// "external_content" and its data has "type" equal to "ob_sdk".
				if (mainFeature != null && mainFeature.getType().equals("external_content"))
					if (mainFeature.getData() != null && mainFeature.getData().has("type") == true)
					{
						String type = mainFeature.getData().getString("type");
						if (type.equals("ob_sdk") == true)
							waitForOutbrain = true;
					}
			}
			
			if (waitForOutbrain) //check if Outbrain SDK is installed
			{
				if (PAGeneralUtils.isOutbrainSDKInstalled() == true)
				{
					// "ob_widget_id" is required here; if it is absent, getString throws and the
					// outer catch falls back to the listener.
					String outbrainWidgetId = mainFeature.getData().getString("ob_widget_id");
					String outbrainUrl = paNotification.getUrl();
					// "ob_client_url", when present, replaces the notification URL as the page the
					// recommendations are fetched for.
					if (mainFeature.getData().has("ob_client_url"))
						outbrainUrl = mainFeature.getData().getString("ob_client_url");
    				
					PAOutbrainManager.fetchOutbrainRecommendations(context, paNotification.getText(), outbrainUrl, outbrainWidgetId, new PAOutbrainListener() 
					{
						@Override
						public void onZalleFenOutbrainFinished(boolean success, String errorMessage) 
						{
							if (success == true)
								buildAndShowNotification(context.getApplicationContext(), bundle, paCampaign, paNotification, listener);
							else
							{
								//Can't continue
								PALogger.logError(errorMessage);
							
								if (listener != null)
									listener.onMessageReceived(context, bundle);
							}
						}
					});
				}
				else
				{
					PALogger.logError("Outbrain SDK in needed but not installed");
					if (listener != null)
						listener.onMessageReceived(context, bundle);
				}
			}
			else
			{
				//if this template is a content feed, we must check if we have enough articles in our content table
				//if not, we should fire a request to the server to bring more recommendations and refresh the table
				boolean updateFeed = false;

				if (mainFeature != null && mainFeature.getType().equals("content_feed"))
				{
					// The content feed needs 2 articles, or 3 for the "content_with_three"
					// layouts; fewer locally cached articles trigger a server refresh first.
					int numberOfArticles = 2;

					if (mainTemplate.getLayoutId().equals("content_with_three") ||
						mainTemplate.getLayoutId().equals("content_wide_image_with_three"))
					{
						numberOfArticles = 3;
					}

					//get X latest recommendations for this campaign and feature from the local db
					PASyncManager syncManager = new PASyncManager(context);
					ArrayList<PAArticle> paArticles = syncManager.fetchLocalRecommendations(paCampaign.getCampaignId(), mainTemplate.getTemplateId(), numberOfArticles, paNotification.getText(), paNotification.getUrl(), paNotification.getImageUrl(), false);

					// A null result counts as too few articles, so the feed is refreshed.
					if (paArticles == null || (paArticles.size() < numberOfArticles))
					{
						updateFeed = true;
					}
				}

				if (updateFeed == true)
				{
					//worker thread
					Runnable workerRunnable = new Runnable()
					{
						@Override
						public void run()
						{
							// The enrichment request runs on a separate worker thread, started
							// below.
							PAServerManager.getEnrichmentFeaturesForCampaign(context, mManager.mSdkKey, paNotification.getCampaignId(), new PASenderListener()
							{
								@Override
								public void response(int statusCode, String statusMessage, JSONObject output)
								{
									//output should have a success flag (true / false) and may have internal_content
									try
									{
										// A missing, null or false "success" flag stops here and
										// never builds the notification.
										if (output == null || !output.has("success") || output.getBoolean("success") == false)
										{
											PALogger.logError("Could not get recent enrichment content");
					                			 
					                			 if (listener != null)
					                				 listener.onMessageReceived(context, bundle);
					                			 
					                			 return;
										}
										
										if (output.has("internal_content")) 
										{
											// "internal_content" must hold an "articles" array;
											// otherwise getJSONObject throws and the catch below
											// hands the push to the listener.
											JSONArray articles = output.getJSONObject("internal_content").getJSONArray("articles");
											PASyncManager syncManager = new PASyncManager(mManager.mAppContext);
                    	   					syncManager.updateInternalContentData(articles);
										}

										//build notification as usual after updating the content feed
										buildAndShowNotification(context.getApplicationContext(), bundle, paCampaign, paNotification, listener);
									}
									catch(Exception exception)
									{
										PALogger.log("Error parsing server response on getEnrichmentFeatures with campaign id");
										if (listener != null)
											listener.onMessageReceived(context, bundle);
									}
								}
							});
						}
					};
					//start worker
					new Thread(workerRunnable).start();
				}
				else
				{
					//build the notification
					buildAndShowNotification(context.getApplicationContext(), bundle, paCampaign, paNotification, listener);
				}
			}		                				
		}
		catch(Exception e)
		{
			PALogger.logError("Error building notification. Please check your input");
			 
			if (listener != null)
 				listener.onMessageReceived(context, bundle);
		}

	}
	
	/**
	 * Building always happens on a new thread, so failures reach the listener asynchronously and
	 * are not seen by the caller's try blocks.
	 */
	private static void buildAndShowNotification(final Context context, final Bundle bundle, final PACampaign paCampaign, final PANotification paNotification, final PANotificationListener listener)
	{
		try
		{
			//worker thread
			Runnable workerRunnable = new Runnable() 
			{
				@Override
				public void run() 
				{
					
					//pass everything through to the PANotification builder
					PANotificationBuilder builder = new PANotificationBuilder(context.getApplicationContext(), bundle, paCampaign, paNotification);
		            boolean success = builder.buildAndShow();
		            
		            // A false result means an enrichment component was missing; the listener then
		            // gets the raw bundle.
		            if (success == false)
		            {
		            	PALogger.logError("One or more of the enrichment components were missing");
			            
		    			if (listener != null)
		    				listener.onMessageReceived(context, bundle);
		            }
				}
			};
			//start worker
			new Thread(workerRunnable).start();
		}
		catch(Exception e)
		{
			PALogger.log("General error in buildAndShowNotification: " + e.getLocalizedMessage());
		}
		catch(Error e)
		{
			PALogger.log("General error in buildAndShowNotification: " + e.getLocalizedMessage());
		}
	}
	

	/**
	 * sends a batch of user-events to the ZalleFen server
	 * 
	 * @param context
	 * @param userEventList
	 * @param listener
	 */
	protected static void reportClicks(Context context, List<PAEvent> userEventList, PASenderListener listener)
	{
		String sdkKey = PAGeneralUtils.getSdkKey(context);
				
		if (sdkKey == null || sdkKey.length() == 0)
		{
			PALogger.logError("Can't find SDK key. Are you sure it's in your app manifest?");
			return;
		}

		JSONArray jsonArray = new JSONArray();

		// Events are sent in list order; an empty list still sends an empty array.
		for (int i = 0; i < userEventList.size(); i ++)
			jsonArray.put(userEventList.get(i).toJSON());

		PAServerManager.reportClicks(sdkKey, context, jsonArray, listener);
	}


		
	protected static void sendTestNotification(Context context, String campaignId, PASenderListener senderListener)
	{
		String sdkKey = PAGeneralUtils.getSdkKey(context);
		
		if (sdkKey == null || sdkKey.length() == 0)
		{
			PALogger.logError("Can't find SDK key. Are you sure it's in your app manifest?");
			return;
		}

		PAServerManager.sendTestNotification(context, sdkKey, campaignId, senderListener);
	}
	
	
	
	public static void trackUrlView(Context context, String url)
	{			
		PAEvent paEvent = new PAEvent();
		paEvent.setCategory("article");
		paEvent.setAction("article_view");
		paEvent.addObjectKeyValueToJsonValue("url", url);
		paEvent.addLongKeyValueToJsonValue("timestamp", System.currentTimeMillis());
		
		PAEventManager.saveAnalyticsEvent(context.getApplicationContext(), paEvent);	
	}
	
	
	/**
	 * allows the developer to programmatically set the sdk key (instead of XML configuration)
	 * must be called before register
	 * @param context
	 * @param sdkKey
	 */
	public static void setCustomSdkKey(Context context, String sdkKey)
	{
		// Must be stored before register, which reads the key through PAGeneralUtils.getSdkKey.
		PASharedData.getInstance(context).setPrefString("CUSTOM_SDK_KEY", sdkKey);
	}

	/**
	 * allows the developer to programmatically set the senderId (instead of XML configuration)
	 * must be called before register
	 * @param context
	 * @param senderId
	 */
	public static void setCustomSenderId(Context context, String senderId)
	{
		PASharedData.getInstance(context).setPrefString("CUSTOM_SENDER_ID", senderId);
	}

	public static void setDefaultSoundName(Context context, String soundName)
	{
		PASharedData.getInstance(context).setPrefString("DEFAULT_SOUND_FILE", soundName);
	}
	
	public static String getDefaultSoundName(Context context)
	{
		// An empty string means no default sound is set; buildNotification then leaves the sound
		// unchanged.
		return PASharedData.getInstance(context).getPrefString("DEFAULT_SOUND_FILE", "");
	}

	/**
	 * returns the device id unique to ZalleFen
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context)
	{
		return PADeviceUtils.getDeviceId(context);
	}
	
	
	/**
	 * return the current SDK version
	 * @return
	 */
	public static String getSdkVersion()
	{
		return "1.7.3";
	}
	
	
	
	/**************************************************************************************************************
	 * 
	 * INITIALIZATION
	 * INITIALIZATION
	 * 
	 **************************************************************************************************************/



	private void internalInit(String sdkKey)
	{
		//set the sdk key on construct
		this.setSdkKey(sdkKey);
		PASharedData.getInstance(mAppContext).setPrefString("SDK_KEY", sdkKey);
	}
	
	
	/**
	 * mSyncManager is created only when the server answers, whether or not the request was sent.
	 */
	private void register()
	{
		//worker thread
		Runnable workerRunnable = new Runnable() 
        {
            @Override
	        public void run() 
	        {
            	//this call will not waste too much time, as it only registers to ZalleFen
        		//but, it's good practice to run it in a separate thread
            	PAServerManager.register(mManager.mSdkKey, mManager.mAppContext, new PASenderRegistrationListener()
            	{
					@Override
					public void response(boolean requestSent) 
					{
						//start sync manager
				    	mSyncManager = new PASyncManager(mManager.mAppContext);
				    	
				    	//if running on reasonable OS - start sync scheduler
				    	if (PAConfig.PADeviceCapabilities.PA_AVAILABLE == true)
				    	{
				    		mSyncManager.startSyncScheduler();
				    		PAEventManager.startEventsAlarm(mManager.mAppContext);
				    	}
				    	else //make sure that if the user is running on < OS 16 that no sync schedulers are active
				    	{
				    		mSyncManager.clearAlarms();
				    		PAEventManager.clearEventsAlarm(mManager.mAppContext);
				    	}				    				    					    	
					}
            	});
            }
        };
        //start worker
        new Thread(workerRunnable).start();
    }
	
	
	private void unRegister()
	{
		//worker thread
		Runnable workerRunnable = new Runnable() 
        {
            @Override
	        public void run() 
	        {
            	//this call will not waste too much time, as it only unregisters from ZalleFen
        		//but, it's good practice to run it in a separate thread
            	PAServerManager.unRegister(mManager.mSdkKey, mManager.mAppContext, new PASenderRegistrationListener()
            	{

					@Override
					public void response(boolean requestSent) 
					{
                		//nothing for now
						
					}
            	});
            }
        };
        //start worker
        new Thread(workerRunnable).start();     
    }
	
	
	private void setSdkKey(String sdkKey)
	{
		this.mSdkKey = sdkKey;
	}
	
	/**************************************************************************************************************
	 * 
	 * BACKWARD Compatibility
	 * 
	 **************************************************************************************************************/
	
	public static void setDragToExpandDrawable(Context context, int resId)
    {
        // A zero resource id is ignored, so a previously stored drawable is kept.
        if (resId != 0)
            PASharedData.getInstance(context).setPrefInt("DRAG_TO_EXPAND_RESOURCE", resId);
    }
	
	public static void buildDefaultNotification(Context context, PANotification note, Bundle bundle)
	{
            PANotificationBuilder builder = new PANotificationBuilder(context, bundle, null, note);
            // Older OS versions get the pre-4.1 default layout; this path uses no campaign.
            if (!PAConfig.PADeviceCapabilities.PA_AVAILABLE)
                builder.buildDefaultNotificationPreOS16();
            else
                builder.buildDefaultNotification();
	}
	
	
	/**************************************************************************************************************
	 * 
	 * TAGS
	 * TAGS
	 * TAGS
	 * 
	 **************************************************************************************************************/
	/*
	 * @param {Context} context
	 * @param {PATag} tag
	 */
	public static void addTag(Context context, PATag tag)
	{
		if (tag == null)
		{
			PALogger.logError("Tag cannot be null. Aborting...");
			return;
		}
		
		// A single tag is wrapped in a one-element list so it goes through the same path as
		// addTags.
		ArrayList<PATag> tags = new ArrayList<>(); 
		tags.add(tag);
		
		addTags(context, tags);
	}
	
	
	/*
	 * @param {Context} context
	 * @param {List<PATag>} tags
	 */
	public static void addTags(Context context, List<PATag> tags)
	{
		if (tags == null)
		{
			PALogger.logError("Tags cannot be null. Aborting...");
			return;
		}
		
		PATagManager.addTags(context, tags);	
	}
	
	
	/*
	 * @param {Context} context
	 * @param {String} tag
	 */
	public static void removeTag(Context context, String tag)
	{
		if (tag == null)
		{
			PALogger.logError("Tag cannot be null. Aborting...");
			return;
		}
		
		// Same single-item wrapping as addTag, using an array.
		removeTags(context, new String[]{tag});
	}

	
	/*
	 * @param {Context} context
	 * @param {String[]} tags
	 */
	public static void removeTags(Context context, String[] tags)
	{
		if (tags == null)
		{
			PALogger.logError("Tags cannot be null. Aborting...");
			return;
		}
		
		PATagManager.removeTags(context, tags);	
	}
	
	
	/*
	 * @param {Context} context
	 * @param {PATagsListener} tagsListener
	 */
	public static void getTags(Context context, PATagsListener tagsListener)
	{		
		PATagManager.getTags(context, tagsListener);	
	}
	
	
	
	/**************************************************************************************************************
	 * 
	 * NOTIFICATION ICON BG COLOR
	 * NOTIFICATION ICON BG COLOR
	 * 
	 **************************************************************************************************************/
	public static void setNotificationIconBackgroundColor(Context context, int colorId)
	{
		// Zero is treated as "not set" and leaves any stored color unchanged.
		if (colorId != 0)
			PASharedData.getInstance(context).setPrefInt("NOTIFICATION_ICON_BACKGROUND_COLOR", colorId);
	}
	
	public static void setNotificationSmallViewBackgroundColor(Context context, int colorId)
    {
        // Zero is ignored here as well.
        if (colorId != 0)
            PASharedData.getInstance(context).setPrefInt("SMALL_VIEW_BACKGROUND_COLOR", colorId);
    }
	public static void setIconAsDefaultImageForSmallView(Context context, boolean useTheIcon)
	{
		PASharedData.getInstance(context).setPrefBoolean("ICON_AS_DEFAULT_IMAGE_IN_SMALL_VIEW", useTheIcon);
	}
}

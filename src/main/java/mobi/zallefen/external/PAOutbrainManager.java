/*
 * Requests Outbrain recommendations for a URL and widget id. Each result not too similar to the
 * push text becomes a PAArticle, and the list is cached as a JSON array string in shared
 * preferences. Success, an Outbrain failure, or an exception thrown while starting the request
 * each end with the listener being called on the main thread. A failure overwrites the cache with
 * an empty array. getRecentOutbrainRecommendations later reads the first N cached articles back,
 * or returns null when fewer than N are stored or the value cannot be parsed.
 */
package mobi.zallefen.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.outbrain.OBSDK.Entities.OBRecommendation;
import com.outbrain.OBSDK.Entities.OBRecommendationsResponse;
import com.outbrain.OBSDK.FetchRecommendations.OBRequest;
import com.outbrain.OBSDK.FetchRecommendations.RecommendationsListener;
import com.outbrain.OBSDK.Outbrain;

import java.util.ArrayList;
import java.util.List;

import mobi.zallefen.models.PAArticle;
import mobi.zallefen.sync.PASyncConfigurationModel;
import mobi.zallefen.utils.PALogger;
import mobi.zallefen.utils.PASharedData;
import mobi.zallefen.utils.PAStringUtils;

import org.json.JSONArray;

/**
 * Fetches recommendations from Outbrain and caches them.
 */
public class PAOutbrainManager {

	/**
	 * Shared-preferences key under which the cached recommendations are stored as one JSON array
	 * string.
	 */
	private static final String OUTBRAIN_RECOMMENDATIONS_KEY = "OUTBRAIN_RECOMMENDATIONS_KEY";
	
	/**
	 * Results reach the caller only through the listener, which is posted to the main looper;
	 * pushText is compared with each recommendation's content to drop near-duplicates of the push.
	 */
	public static void fetchOutbrainRecommendations(final Context context, final String pushText, 
			final String url, final String obWidgetId, final PAOutbrainListener listener) {
		try {
			PALogger.log("Request for recommendations from Outbrain with url: " + url + ", and widget id: " + obWidgetId);
			Outbrain.fetchRecommendations(new OBRequest(url, obWidgetId), new RecommendationsListener() {
				@Override
					public void onOutbrainRecommendationsSuccess(OBRecommendationsResponse response) {
					ArrayList<PAArticle> paRecs = new ArrayList<>();
					// Built from the context to supply the similarity threshold used in the loop.
					PASyncConfigurationModel configuration = new PASyncConfigurationModel(context);
	            
					PALogger.log("Got recommendation from Outbrain with amount: " + response.getAll().size());
	            
					for (int i=0;i<response.getAll().size(); i++) {
						OBRecommendation outbrainRecommendation = response.get(i);

						PAArticle zallefenRecommendation = new PAArticle();
						
						double stringSim = PAStringUtils.similarity(pushText, outbrainRecommendation.getContent());
						
						// Only scores strictly above the threshold are skipped, so with a
						// threshold of 0.8 a score of 0.9 is dropped and 0.8 is kept; the cache
						// can therefore hold fewer articles than Outbrain returned.
						if (stringSim > configuration.getS_sim_th()) {
							//the recommendation is too similar to the push words.
							continue;
						} 

						//article should open in browser
						zallefenRecommendation.setShouldOpenInBrowser(outbrainRecommendation.shouldOpenInCustomTabs());
						
						//article al id
						zallefenRecommendation.setAlId("");
						
						// Paid recommendations are marked as external.
						zallefenRecommendation.setExternal(outbrainRecommendation.isPaid());
						
						//no id
						zallefenRecommendation.setNotId("");

						//set article thumbnail url
						zallefenRecommendation.setThumbUrl(outbrainRecommendation.getThumbnail().getUrl());

						//set article title
						zallefenRecommendation.setTitle(outbrainRecommendation.getContent());

						//set article url
						String obRecUrl = Outbrain.getUrl(outbrainRecommendation);
						zallefenRecommendation.setUrl(obRecUrl);

						PALogger.log("Outbrain redirection URL: " + obRecUrl);

						//set article publisher
						zallefenRecommendation.setPublisher(outbrainRecommendation.getSourceName());

						//set system source
						zallefenRecommendation.setSystemSource("ob_sdk");
						
						paRecs.add(zallefenRecommendation);
					}

					// Replaces any previously cached list, even when every recommendation was
					// filtered out and the list is empty.
					setRecentOutbrainRecommendations(context, paRecs);

					// getting UI thread
					Handler uiHandler = new Handler(Looper.getMainLooper());
					// The listener always runs on the main thread, whichever thread delivered the
					// Outbrain callback.
					uiHandler.post(new Runnable() {
						public void run() {
							listener.onZalleFenOutbrainFinished(true, null);
						}
					});
				}

				@Override
				public void onOutbrainRecommendationsFailure(Exception exception) {
					PALogger.logError("Outbrain recommendations exception: " + exception.getLocalizedMessage());
					// The cache is reset to an empty array, so a later read for any positive
					// amount returns null instead of stale articles.
					setRecentOutbrainRecommendations(context, new ArrayList<PAArticle>());

					// getting UI thread
					final String outbrainError = exception.getLocalizedMessage();
					Handler uiHandler = new Handler(Looper.getMainLooper());
					uiHandler.post(new Runnable() {
						public void run() {
							listener.onZalleFenOutbrainFinished(false, outbrainError);
						}
					});	
				}
			});
		} catch (Exception e) {
			// Catches exceptions thrown while building or starting the request; the listener still
			// gets a failure on the main thread.
			PALogger.logError("Could not fetch recommendation by Outbrain: " + e.getLocalizedMessage());
			final String errorMsg = e.getLocalizedMessage();

			// getting UI thread
			Handler uiHandler = new Handler(Looper.getMainLooper());
			uiHandler.post(new Runnable() {
				public void run() {
					listener.onZalleFenOutbrainFinished(false, errorMsg);
				}
			});
		}
	}
	
	/**
	 * Serializes each article with toJSON into one array and stores its string, overwriting the
	 * previous value; an empty list stores an empty array.
	 */
	public static void setRecentOutbrainRecommendations(Context context, List<PAArticle> articles) {
		JSONArray jsonArray = new JSONArray();
		for (int i=0; i < articles.size(); i++) {
			PAArticle article = articles.get(i);
			jsonArray.put(article.toJSON());
		}

		PASharedData sharedData = PASharedData.getInstance(context);
		sharedData.setPrefString(OUTBRAIN_RECOMMENDATIONS_KEY, jsonArray.toString());
	}
	
	/**
	 * Returns the first amountNeeded cached articles in stored order; a missing or unparsable
	 * cache value is caught below and also gives null.
	 */
	public static List<PAArticle> getRecentOutbrainRecommendations(Context context, int amountNeeded) {
		PASharedData sharedData = PASharedData.getInstance(context);
		try {
			JSONArray jsonArray = new JSONArray(sharedData.getPrefString(OUTBRAIN_RECOMMENDATIONS_KEY, ""));
			ArrayList<PAArticle> articles = new ArrayList<>();
			
			// With three cached articles, amountNeeded 4 returns null, 2 returns the first two,
			// and 0 returns an empty list.
			if(amountNeeded > jsonArray.length()) {
				//not enough cached recommendations
				return null;
			} else {
				for(int i = 0; i < amountNeeded; i++) {
                    articles.add(new PAArticle(jsonArray.getJSONObject(i)));
                }
			}
			
			return articles;
		} catch(Exception e) {
			return null;
		}
	}
}

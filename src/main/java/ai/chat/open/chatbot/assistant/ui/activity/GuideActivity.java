/*
 * On a first launch, when the stored first-open value is 0, shows a guide screen and checks over
 * Play Billing whether the subscription SKUs exist. It also records the first-open time, logs an
 * install-referrer analytics event, fetches Remote Config, and fills an empty database with four
 * demo assistants and sample chats. On any later launch it forwards straight to MainActivity and
 * finishes. Billing, referrer, Remote Config and the database work each run asynchronously and
 * independently, so their callbacks may finish in any order.
 */
package ai.chat.open.chatbot.assistant.ui.activity;

import ai.chat.open.chatbot.assistant.AppDatabase;
import ai.chat.open.chatbot.assistant.LiveDataCache;
import ai.chat.open.chatbot.assistant.R;
import ai.chat.open.chatbot.assistant.aicollection.ui.Gpt4IntroFragment;
import ai.chat.open.chatbot.assistant.model.AIEntities;
import ai.chat.open.chatbot.assistant.database.dao.AiModelDao;
import ai.chat.open.chatbot.assistant.database.dao.ChatSessionDao;
import ai.chat.open.chatbot.assistant.utils.AppPreferences;
import ai.chat.open.chatbot.assistant.utils.AppUtils;
import ai.chat.open.chatbot.assistant.utils.DateUtils;
import ai.chat.open.chatbot.assistant.utils.PurchaseVerifier;
import ai.chat.open.chatbot.assistant.utils.RemoteConfigApplier;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AppCompatActivity {

	/**
	 * Decides guide versus forward in onCreate, and also changes how finish() and onBackPressed()
	 * behave.
	 */
	private boolean firstOpen = false;
	/**
	 * Written from the referrer callback; any value starting with "gclid=" is collapsed to just
	 * "gclid".
	 */
	String referrer = null;
	/**
	 * Becomes true only when the billing connection succeeds and the SKU query returns at least
	 * one item; otherwise it stays false.
	 */
	public boolean skuAvailable;
	/**
	 * Holds this activity so the Remote Config callback can pass it to RemoteConfigApplier.
	 */
	private Context context = this;
	private FirebaseAnalytics analytics;
	/**
	 * Built only on a first launch and stays null otherwise, which is why onDestroy checks for
	 * null.
	 */
	private BillingClient billingClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );

		analytics = FirebaseAnalytics.getInstance(this);

		// Example: a stored value of 0 gives true; setupApp then stores the current time, so the
		// next launch reads a nonzero value and gets false.
		firstOpen = (AppPreferences.getFirstOpen(this)) == 0;

		if(firstOpen){
			overridePendingTransition(R.anim.fade_in_open_enter, R.anim.fade_out_open_exit);
			setContentView( R.layout.activity_guide );

			// The intro fragment is added over R.id.root without addToBackStack, so a back press
			// does not pop it.
			findViewById(R.id.btnContinue).setOnClickListener(v -> {

					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.fade_in_open_enter, R.anim.fade_out_open_exit);
					fragmentTransaction.add(R.id.root, new Gpt4IntroFragment(),  "");
					fragmentTransaction.commit();

			});

			// Purchase updates arrive here and are not acted on in this activity.
			PurchasesUpdatedListener purchasesUpdatedListener =
					(billingResult, purchases) -> {
					};

			BillingClient.Builder builder = BillingClient.newBuilder(GuideActivity.this);
			builder.setListener(purchasesUpdatedListener);
			// The Billing Library requires this call before build().
			builder.enablePendingPurchases();
			billingClient = builder.build();

			// Both product ids come from string resources and are queried as subscriptions.
			List<String> skuList = new ArrayList<>();
			skuList.add(getString(R.string.sku_premium_monthly));
			skuList.add(getString(R.string.sku_premium_weekly));

			SkuDetailsParams.Builder skuParamsBuilder = SkuDetailsParams.newBuilder();
			skuParamsBuilder.setSkusList(skuList);
			skuParamsBuilder.setType(BillingClient.SkuType.SUBS);
			final SkuDetailsParams params = skuParamsBuilder.build();

			// The connection is asynchronous; the verify call and the SKU query run only after
			// setup reports OK and the client is ready.
			billingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
							&& billingClient.isReady()) {

						PurchaseVerifier.verify(
								billingClient,
								GuideActivity.this,
								(subscribed, purchase) -> {
								});

						// This callback can run off the main thread, and it is the only place that
						// sets skuAvailable.
						billingClient.querySkuDetailsAsync(params,
								(skuResult, skuDetailsList) -> {
									if (skuResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
										if(skuDetailsList != null && !skuDetailsList.isEmpty()){
											skuAvailable = true;
										}
									}
								});
					}
				}

				@Override
				public void onBillingServiceDisconnected() {
				}
			});

			// Runs right after startConnection without waiting for billing, so seeding and
			// analytics do not depend on billing succeeding.
			setupApp();
		} else {
			// A returning user skips the guide entirely.
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	/**
	 * Records the first open, then starts three independent jobs: referrer logging, the Remote
	 * Config fetch, and database seeding on a background executor.
	 */
	private void setupApp(){

		// Stored first, so the next launch skips the guide even if the work below fails.
		AppPreferences.setFirstOpen(this, System.currentTimeMillis());

		logInstallReferrer();

		final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

		// The minimum fetch interval comes from an integer resource used for the first open.
		FirebaseRemoteConfigSettings configSettings =
				new FirebaseRemoteConfigSettings.Builder()
						.setMinimumFetchIntervalInSeconds(getResources().getInteger(R.integer.seconds_firebase_cache_first_open))
						.build();
		remoteConfig.setConfigSettingsAsync(configSettings);
		remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
		// Applied only when the task succeeds; the activity-scoped listener is removed when this
		// activity stops, so a late result is not applied after that.
		remoteConfig.fetchAndActivate()
				.addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
					@Override
					public void onComplete(Task<Boolean> task) {
						if (task.isSuccessful()) {
							RemoteConfigApplier.applyRemoteConfig(context, remoteConfig);
						}
					}
				}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception exception) {
			}
		});

		// The database runs on its executor, off the main thread; seeding happens only when the
		// model table is empty, so running again adds no duplicates.
		AppDatabase.databaseExecutor.execute(() -> {
			AiModelDao aiModelDao = AppDatabase.getInstance(getApplicationContext()).aiModelDao();

			List<AIEntities.AiModel> all = aiModelDao.getAllAiModels();

			if(all.isEmpty()){

				// Base time for the model rows; the offsets +1, +10, +11 and +12 give the four
				// models a fixed relative order.
				long timeNext =  DateUtils.getCutoffTimeMillis();

				// Each generated id names a saved drawable file and is stored in the model as its
				// picture name.
				String defaultAssistantPicFileName = AppUtils.generateUniqueId();
				String translatorPicFileName = AppUtils.generateUniqueId();
				String shakespearePicFileName = AppUtils.generateUniqueId();
				String grammerPicFileName = AppUtils.generateUniqueId();

				AppUtils.saveDrawableToFile(GuideActivity.this, R.drawable.logo_rectangle, defaultAssistantPicFileName, null);
				AppUtils.saveDrawableToFile(GuideActivity.this, R.drawable.profile_pic_translator, translatorPicFileName, null);
				AppUtils.saveDrawableToFile(GuideActivity.this, R.drawable.profile_pic_shakespeare, shakespearePicFileName, null);
				AppUtils.saveDrawableToFile(GuideActivity.this, R.drawable.profile_pic_grammar_checker, grammerPicFileName, null);

				AIEntities.AiModel aiModel = new AIEntities.AiModel(
						getString(R.string.system_chatbot_ai_assistant_name),
						getString(R.string.system_chatbot_chatgpt_system_message_static),
						getString(R.string.system_chatbot_ai_assistant_description),
						defaultAssistantPicFileName,
						-1.0,
						"0",
						1,
						true,
						"",
						"",
						timeNext + 1,
						timeNext + 1,
						"1"
				);
				// The default assistant is pinned to id 1. The other three take the row id that
				// insertAiModel returns. Each id is then used by the chat sessions and messages
				// below, so the model inserts must come first.
				aiModel.id = 1;
				aiModelDao.insertAiModel(aiModel);


				AIEntities.AiModel aiModel2 = new AIEntities.AiModel(
						getString(R.string.user_demo_chatbot_2_name),
						getString(R.string.user_demo_chatbot_2_system_message),
						getString(R.string.user_demo_chatbot_2_description),
						translatorPicFileName,
						-1.0,
						"1",
						0,
						false,
						"",
						"",
						timeNext + 10,
						timeNext + 10,
						AppUtils.generateUniqueId()
				);

				// The row id returned by the insert becomes the foreign key for this model's
				// session and messages.
				aiModel2.id = aiModelDao.insertAiModel(aiModel2);


				AIEntities.AiModel aiModel3 = new AIEntities.AiModel(
						getString(R.string.user_demo_chatbot_1_name),
						getString(R.string.user_demo_chatbot_1_system_message),
						getString(R.string.user_demo_chatbot_1_description),
						shakespearePicFileName,
						-1.0,
						"1",
						0,
						false,
						"",
						"",
						timeNext + 11,
						timeNext + 11,
						AppUtils.generateUniqueId()
				);

				aiModel3.id = aiModelDao.insertAiModel(aiModel3);


				AIEntities.AiModel aiModel4 = new AIEntities.AiModel(
						getString(R.string.user_demo_chatbot_3_name),
						getString(R.string.user_demo_chatbot_3_system_message),
						"",
						grammerPicFileName,
						-1.0,
						"1",
						0,
						false,
						"",
						"",
						timeNext + 12,
						timeNext + 12,
						AppUtils.generateUniqueId()
				);

				aiModel4.id = aiModelDao.insertAiModel(aiModel4);


				// Sessions sit at +10, +20 and +30 ms, so the default assistant's session is the
				// newest; each message gets its session time or a few ms after it.
				long currentTimeMillis = System.currentTimeMillis();
				ChatSessionDao chatSessionDao = AppDatabase.getInstance(getApplicationContext()).chatSessionDao();

				long timeNextSession3 = currentTimeMillis + 10;
				// The third argument repeats the last assistant message of that session, for
				// example the greeting at +11 ms.
				long sessionId3 = chatSessionDao.insert(new AIEntities.ChatSession(aiModel3.id, "", "Hail and well met, brave adventurer! What tidings bring thee to mine presence?\n", "", false, "", "", "gpt-3.5-turbo", timeNextSession3));
				long timeNextSession2 = currentTimeMillis + 20;
				long sessionId2 = chatSessionDao.insert(new AIEntities.ChatSession(aiModel2.id, "", "Thank you", "", false, "", "", "gpt-3.5-turbo", timeNextSession2));
				long timeNextSession = currentTimeMillis + 30;
				long sessionId = chatSessionDao.insert(new AIEntities.ChatSession(aiModel.id, "", "Hello! How can I assist you today?", "", false, "", "", "gpt-3.5-turbo", timeNextSession));

				// Every message carries both its session id and its model id; for example, session
				// 2 holds four messages at +20 through +23 ms.
				AppDatabase.getInstance(getApplicationContext()).chatMessageDao().insertAll(
						new AIEntities.ChatMessage("user", "Hi", timeNextSession3, sessionId3, aiModel3.id),
						new AIEntities.ChatMessage("assistant", "Hail and well met, brave adventurer! What tidings bring thee to mine presence?\n", currentTimeMillis + 11, sessionId3, aiModel3.id),
						new AIEntities.ChatMessage("user", "Hello", timeNextSession2, sessionId2, aiModel2.id),
						new AIEntities.ChatMessage("assistant", "Hola", currentTimeMillis + 21, sessionId2, aiModel2.id),
						new AIEntities.ChatMessage("user", "Gracias", currentTimeMillis + 22, sessionId2, aiModel2.id),
						new AIEntities.ChatMessage("assistant", "Thank you", currentTimeMillis + 23, sessionId2, aiModel2.id),
						new AIEntities.ChatMessage("user", "Hi", timeNextSession, sessionId, aiModel.id),
						new AIEntities.ChatMessage("assistant", "Hello! How can I assist you today?", currentTimeMillis + 31, sessionId, aiModel.id)
				);

				// Notify data changed

				new Handler(Looper.getMainLooper()).post(() -> {
					
					// LiveData.setValue must run on the main thread, so the update is posted
					// through a main-looper Handler; setting a value notifies observers of the
					// caches.
					LiveDataCache.getAiModelsLiveData().setValue(null);
					LiveDataCache.getMessagesLiveData().setValue(null);
					
				});
			}

		});

	}

	/**
	 * Builds one first-open analytics event holding the installer package and the referrer result,
	 * and logs it once whichever way the referrer connection ends.
	 */
	private void logInstallReferrer(){

		String installerStore = AppUtils.getInstallerPackage(getApplicationContext());
		Bundle firstOpenEvent = new Bundle();
		// A null installer is logged as the text "null".
		firstOpenEvent.putString(getString(R.string.event_key_installer), (installerStore == null ? "null" : installerStore));
		final InstallReferrerClient rClient = InstallReferrerClient.newBuilder(GuideActivity.this).build();
		rClient.startConnection(new InstallReferrerStateListener() {

			@Override
			public void onInstallReferrerSetupFinished(int responseCode) {
				// On any non-OK setup code, the numeric code is logged in the referrer slot
				// instead of a referrer.
				if( responseCode != InstallReferrerClient.InstallReferrerResponse.OK){
					firstOpenEvent.putString(getString(R.string.event_key_x_referrer), String.valueOf(responseCode));
					analytics.logEvent(getString(R.string.event_x_first_open), firstOpenEvent);
					rClient.endConnection();
				} else {
					try {
						ReferrerDetails response = rClient.getInstallReferrer();
						referrer = response.getInstallReferrer();
						// Example: "gclid=abc&x=1" becomes "gclid"; an empty or other referrer is
						// kept as is.
						if(!TextUtils.isEmpty(referrer) && referrer.startsWith("gclid=")){
							referrer = "gclid";
						}
						// The user property gets the raw, possibly null referrer, while the event
						// below substitutes "null".
						analytics.setUserProperty(getString(R.string.event_install_referrer), referrer);
						firstOpenEvent.putString(getString(R.string.event_key_x_referrer), (referrer == null ? "null" : referrer));
						analytics.logEvent(getString(R.string.event_x_first_open), firstOpenEvent);
						rClient.endConnection();
					} catch (RemoteException e) {
						// The event goes without a referrer.
						analytics.logEvent(getString(R.string.event_x_first_open), firstOpenEvent);
						rClient.endConnection();
					}
				}
			}
			
			@Override
			public void onInstallReferrerServiceDisconnected() {
			}
		});
	}

	@Override
	public void finish() {
		// The close transition is applied after super.finish() and only on a first launch,
		// matching the fade used on entry.
		super.finish();
		if(firstOpen){
			overridePendingTransition(R.anim.fade_in_close_enter, R.anim.fade_out_close_exit);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The connection is ended only when the client is ready; a client that never connected is
		// left alone.
		if (billingClient != null && billingClient.isReady()) {
			billingClient.endConnection();
		}
	}

	@Override
	public void onBackPressed() {
		// Fragments added with the Continue button are not on the back stack, so this branch pops
		// only entries added elsewhere.
		if(getSupportFragmentManager().getBackStackEntryCount() > 0){
			getSupportFragmentManager().popBackStack();
		} else {
			// On a first launch, back leaves the guide for MainActivity instead of closing the
			// app.
			if(firstOpen){
				Intent mainIntent = new Intent(this, MainActivity.class);
				startActivity(mainIntent);
				finish();
			} else {
				super.onBackPressed();
			}
		}
	}
}

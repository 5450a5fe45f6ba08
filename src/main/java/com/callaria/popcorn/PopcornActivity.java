/*
 * Hosts the Unity player as an Android activity and gives Unity static entry points for Google
 * Play achievements, for launching the VelvaroEmbed activity and for audio watermark listening
 * through DMSManager. Results go back to Unity by UnitySendMessage to the "AppControllers" object.
 * onCreate must run before the bridge calls do anything useful: it records m_instance, initialises
 * the achievements helper, takes the DMSManager singleton and loads its reader config from a
 * string resource. Static fields carry state between the bridge calls and the lifecycle:
 * StartListeningTalbemex opens the DMS session once and sets m_listening, onPause stops capture,
 * and onResume restarts it only while m_listening is true. Each lifecycle override and
 * onActivityResult also forwards to the GCSDK lite lifecycle object, and Flurry sessions are
 * opened in onStart and ended in onStop.
 */
package com.callaria.popcorn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.bw.gamecomb.GCSDKLiteUnityProxy;
import com.bw.gamecomb.IGCSDKLiteLifecycle;
import com.talbemex.DMSDemo.DMSAudioSource;
import com.talbemex.dms.DMSIBase;
import com.talbemex.dms.DMSIListener;
import com.talbemex.dms.DMSManager;
import com.talbemex.dms.DMSMessage;
import com.talbemex.dms.DMSPayload;
import com.talbemex.dms.DMSStatus;
import com.flurry.android.FlurryAgent;
import com.cydevan.rcs.CydevanUnityActivity;
import com.unity3d.player.UnityPlayer;
import com.velvaro.VelvaroEmbed;

import java.util.HashMap;
import java.util.Map;

/**
 * Every lifecycle override here calls through to CydevanUnityActivity with super, and then
 * forwards the same event to mGCSDkLiteLifecycle.
 */
public class PopcornActivity extends CydevanUnityActivity {
    /**
     * Request code that onActivityResult treats as a Google Play sign-in result. It and
     * k_zapperResultCode are case labels in the same switch, so the two values must differ.
     */
    private final static int RC_SIGN_IN = 9001;

    /**
     * Tag for every log line in this class. Most lines log at error level (Log.e) even for normal
     * progress, so filter on the tag rather than on the level.
     */
    private final static String TAG = "Unity";

    /**
     * Assigned in onCreate from DMSManager.getInstance() and null before that. This is why
     * onPause, onStop paths, onDestroy and StopListeningTalbemex check it before use.
     */
    private static DMSManager s_dmsManager;

    /**
     * Request code passed to startActivityForResult in StartVelvaro. onActivityResult matches it
     * to send OnVelvaroClosed to Unity.
     */
    private final static int k_zapperResultCode = 549937;

    /**
     * Static, so the flag survives across activity instances for as long as the class stays
     * loaded. It holds the activity the session was opened with.
     */
    private static Context m_context = null;
    /**
     * Created in onCreate only when the reader config loads. Otherwise it stays null, and
     * openSession receives null as its audio source.
     */
    private static DMSAudioSource m_audioSource = null;
    /**
     * Set in each onCreate and not cleared anywhere in this class. Every static bridge method
     * reaches the activity through it.
     */
    private static PopcornActivity m_instance = null;
    /**
     * Created and registered at most once, by the first StartVelvaro call that passes the
     * compatibility check. This class never unregisters it.
     */
    private static BroadcastReceiver m_velvaroReceiver = null;
    /**
     * True from StartListeningTalbemex until StopListeningTalbemex. onResume reads it to decide
     * whether capture restarts after a pause.
     */
    private static boolean m_listening = false;

    /**
     * Fetched in the constructor, so it exists before onCreate. Each forwarded callback passes
     * UnityPlayer.currentActivity to it rather than this.
     */
    private IGCSDKLiteLifecycle mGCSDkLiteLifecycle;

    /**
     * One helper per activity instance, initialised in onCreate. The static achievement bridge
     * methods reach it only through m_instance.
     */
    private PopcornAchievements m_achievements = new PopcornAchievements();

    /**
     * Camera knowledge-base JSON, handed to DMSManager as the "DMSManagerCameraKbJson" option when
     * StartListeningTalbemex first opens a session. Each rule has a ruleName, an actions list
     * (deviceResolution width and height, plus cameraParameters, focus or cameraCorrections on
     * some rules) and a modelName object that lists model strings under "contains" or, on two
     * rules, "matches". Some rules also carry minOSVersion. The strings starting with // are
     * ordinary array elements, because JSON has no comments. The last rule, "Default", has no
     * modelName and asks for 1280 by 720.
     */
    private static final String k_dmsKBJsonContents = "{\"comment\":\"When modifying this file, follow indentation and tab patterns. Also, put model names on a separate line.\", " +
        "\"docType\":\"RecommendedCameraSettingsKB\", " +
        "\"kbVersion\":\"1.15.0.20160121\", " +
        "\"platform\":\"Android\", " +
        "\"rules\":[" +
        "{\t"
            + "\"ruleName\":\"Samsung Galaxy S6\", "
            + "\"actions\":[{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"1920\", \"height\":\"1080\"}} ], "
            + "\"modelName\":{\"contains\":[\"SM-G920T\",\t\t\t\t\t\"// T-Mobile\", "
                + "\"SM-G920A\",\t\t\t\t\t\"// ATT\", "
                + "\"SM-G920P\",\t\t\t\t\t\"// Sprint\", "
                + "\"SM-G920R4\",\t\t\t\t\"// US Cellular\", "
                + "\"SM-G920V\",\t\t\t\t\t\"// Verizon\""
                + "]"
            + "} "
        + "}, "
        + "{\t\"ruleName\":\"Samsung Galaxy S6 Edge\", "
            + "\"actions\":[{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"1920\", \"height\":\"1080\"}} ], "
            + "\"modelName\":{\"contains\":[\"SM-G925T\",\t\t\t\t\t\"// T-Mobile\", "
                + "\"SM-G925A\",\t\t\t\t\t\"// ATT\", "
                + "\"SM-G925P\",\t\t\t\t\t\"// Sprint\", "
                + "\"SM-G925R4\",\t\t\t\t\"// US Cellular\", "
                + "\"SM-G925V\",\t\t\t\t\t\"// Verizon\""
                + "]"
            + "} "
        + "}, "
        + "{\t\"ruleName\":\"Samsung Galaxy S6 Edge+\", "
            + "\"actions\":[{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"1920\", \"height\":\"1080\"}} ], "
            + "\"modelName\":{\"contains\":[\"SM-G928P\",\t\t\t\t\t\"// Sprint\", "
                + "\"SM-G928R\", \t\t\t\t\"// US Cellular\", "
                + "\"SM-G928V\",\t\t\t\t\t\"// Verizon\", "
                + "\"G928F\",            \"// Europe\", "
                + "\"G928G\",            \"// India\", "
                + "\"G928T\",            \"// T-Mobile\", "
                + "\"SM-G928A\",         \"// AT&T\", "
                + "\"G928I\",            \"// Austrailia, New Zealand, Singapore\""
                + "]"
            + "} "
        + "}, "
        + "{\t\"ruleName\":\"Samsung Galaxy S5\", "
            + "\"actions\":[{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"1920\", \"height\":\"1080\"}}, "
            +       "{\"action\":\"cameraParameters\", \"parameters\":{\"settings\":\"denoise=denoise-off\"}} "
            +   "], "
            + "\"modelName\":{\"contains\":[\"SM-G900F\", \"SM-G900H\",\t\t\"// Europe\", "
                + "\"SM-G900I\", \"SM-G900K\",\t\t\"// Asia\", "
                + "\"G900L\", \"G900S\",\t\t\t\"// Korea\", "
                + "\"SM-G900M\",\t\t\t\t\t\"// Vodafone\", "
                + "\"SM-G900A\",\t\t\t\t\t\"// ATT\", "
                + "\"SM-G900T\",\t\t\t\t\t\"// T-Mobile\", "
                + "\"SM-G900V\",\t\t\t\t\t\"// Verizon\", "
                + "\"SM-G900R4\",\t\t\t\t\"// Cellular\", "
                + "\"SM-G900P\",\t\t\t\t\t\"// Sprint\""
                + "]"
            + "} "
        + "}, "
        + "{\t\"ruleName\":\"Samsung Galaxy S4\", "
            + "\"actions\":[{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"1920\", \"height\":\"1080\"}} ], "
            + "\"modelName\":{\"contains\":[\"SGH-I337\",\t\t\t\t\t\"// ATT\", "
                + "\"SGH-M919\",\t\t\t\t\t\"// T-Mobile\", "
                + "\"SCH-I545\",\t\t\t\t\t\"// Verizon\", "
                + "\"SCH-L720\",\t\t\t\t\t\"// Sprint\", "
                + "\"SCH-R970\",\t\t\t\t\t\"// US_Cellular\", "
                + "\"SCH-R970C\",\t\t\t\t\"// Cricket Wireless\", "
                + "\"GT-I9500\", \"GT-I9505\",\t\t\"// International\", "
                + "\"I537\",\t\t\t\t\t\t\"// Samsung I9295 Galaxy S4 Active_ATT\""
                + "]"
            + "} "
        + "}, "
        + "{\t\"ruleName\":\"Samsung Galaxy S2\", "
            + "\"comment\":\"Special case limiting auto focus for Galaxy S2 Models\", "
            + "\"actions\":[{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"1920\", \"height\":\"1080\"}}, "
            +       "{\"action\":\"focus\", \"parameters\":{\"limited\":\"yes\"}} "
            +   "], "
            + "\"modelName\":{\"contains\":[\"SPH-D710\",\t\t\t\t\t\"// Sprint\", "
                + "\"SGH-I777\", \"SGH-I727\", \"SGH-I927\",\t\"// ATT\", "
                + "\"SGH-T989\",\t\t\t\t\t\"// T-Mobile\""
                + "]"
            + "} "
        + "}, "
        + "{\t\"ruleName\":\"Samsung Galaxy Nexus\", "
            + "\"comment\":\"Special case Samsung Galaxy Nexus with camera corrections\", "
            + "\"actions\":[{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"1280\", \"height\":\"720\"}}, "
            +       "{\"action\":\"cameraCorrections\", \"parameters\":{\"postProcessing\":\"yes\"}} "
            +   "], "
            + "\"modelName\":{\"contains\":[\"Google Galaxy Nexus I9250\",\"// Samsung Galaxy Nexus I9250\", "
                + "\"Google Nexus 3\",\t\t\t\"// Samsung Galaxy Nexus I9250\", "
                + "\"Galaxy X\",\t\t\t\t\t\"// Samsung Galaxy Nexus I9250\", "
                + "\"GALAXY Nexus CDMA\",\t\t\"// Samsung Galaxy Nexus, Verizon\", "
                + "\"SCH-i515\",\t\t\t\t\t\"// Samsung Galaxy Nexus, Verizon\", "
                + "\"Google Nexus Prime\",\t\t\"// Samsung Galaxy Nexus, Verizon\", "
                + "\"DROID Prime\",\t\t\t\t\"// Samsung Galaxy Nexus, Verizon\", "
                + "\"Galaxy Nexus\",\t\t\t\t\"// Samsung Galaxy Nexus, Verizon\", "
                + "\"GT-I9250M\",\t\t\t\t\"// Samsung Galaxy Nexus I9250M\""
                + "]"
            + "} "
        + "}, "
        + "{\t\"ruleName\":\"Samsung Galaxy Note 3\", "
            + "\"actions\":[{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"1920\", \"height\":\"1080\"}}, "
            +       "{\"action\":\"cameraParameters\", \"parameters\":{\"settings\":\"denoise=denoise-off\"}} "
            +   "], "
            + "\"modelName\":{\"contains\":[\"N9006\",\t\t\t\t\t\"// International\", "
                + "\"N9005\",\t\t\t\t\t\"// LTE\", "
                + "\"SM-N900A\",\t\t\t\t\t\"// ATT\", "
                + "\"SM-N900V\",\t\t\t\t\t\"// Verizon\", "
                + "\"SM-N900P\",\t\t\t\t\t\"// Sprint\", "
                + "\"SM-N900R4\",\t\t\t\t\"// U.S. Cellular\", "
                + "\"SM-N900T\",\t\t\t\t\t\"// T-Mobile\""
                + "]"
            + "} "
        + "}, "
        + "{\t\"ruleName\":\"Samsung Galaxy Note 4\", "
            + "\"actions\":[{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"1920\", \"height\":\"1080\"}}, "
            +       "{\"action\":\"cameraParameters\", \"parameters\":{\"settings\":\"denoise=denoise-off\"}} "
            +   "], "
            + "\"modelName\":{\"matches\":[\"SAMSUNG-SM-N910A\", "
                + "\"SM-N9100\", "
                + "\"SM-N9106W\", "
                + "\"SM-N9108V\", "
                + "\"SM-N9109W\", "
                + "\"SM-N910A\", "
                + "\"SM-N910F\", "
                + "\"SM-N910G\", "
                + "\"SM-N910P\", "
                + "\"SM-N910R4\", "
                + "\"SM-N910T\", "
                + "\"SM-N910T2\", "
                + "\"SM-N910T3\", "
                + "\"SM-N910W8\", "
                + "\"SM-N910V\", "
                + "\"SM-N910X\""
                + "]"
            + "} "
        + "}, "
        + "{\t\"ruleName\":\"Samsung Galaxy Note 10 and 12\", "
            + "\"actions\":[{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"1920\", \"height\":\"1080\"}} ], "
            + "\"modelName\":{\"contains\":[\"SM-P600\",\t\t\t\t\t\"// Note 10.1 Wi-Fi\", "
                + "\"SM-P601\",\t\t\t\t\t\"// Note 10.1 3G\", "
                + "\"SM-P605\",\t\t\t\t\t\"// Note 10.1 3G+LTE\", "
                + "\"SM-P905\",\t\t\t\t\t\"// Note Pro 12.2 LTE\""
                + "]"
            + "} "
        + "}, "
        + "{\t\"ruleName\":\"Nexus 5\", "
            + "\"actions\":[{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"1920\", \"height\":\"1080\"}} ], "
            + "\"modelName\":{\"contains\":[\"Nexus 5\",\t\t\t\t\t\"// Generic\", "
                + "\"D820\",\t\t\t\t\t\t\"// US\", "
                + "\"D821\",\t\t\t\t\t\t\"// The rest\""
                + "]"
            + "} "
        + "}, "
        + "{\t\"ruleName\":\"Nexus 6P\", "
            + "\"actions\":[{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"1920\", \"height\":\"1080\"}} ], "
            + "\"modelName\":{\"contains\":[\"Nexus 6P\",\t\t\t\t\t\t\"// Huawei Nexus 6P\""
                + "]"
            + "} "
        + "}, "
        + "{\t\"ruleName\":\"Nexus 7\", "
            + "\"actions\":[{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"1024\", \"height\":\"768\"}} ], "
            + "\"modelName\": {\"contains\":[\"Nexus 7\",\t\t\t\t\t\"// Nexus 7 2013\""
                + "]"
            + "} "
        + "}, "
        + "{\t\"ruleName\":\"LG G4\", "
            + "\"actions\":[{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"1920\", \"height\":\"1080\"}} ], "
            + "\"modelName\":{\"contains\":[\"AS986\",\t\t\t\t\t\"// \", "
                + "\"AS811\",\t\t\t\t\t\"// \", "
                + "\"AS991\",\t\t\t\t\t\"// \", "
                + "\"LG-F500\",\t\t\t\t\t\"// \", "
                + "\"LG-H810\",\t\t\t\t\t\"// ATT\", "
                + "\"LG-H811\",\t\t\t\t\t\"// T-Mobile\", "
                + "\"LG-H812\",\t\t\t\t\t\"// Canada\", "
                + "\"LG-H815\",\t\t\t\t\t\"// EMEA, Turkey, Hong Kong, LATAM, South Africa\", "
                + "\"LG-H818\",\t\t\t\t\t\"// \", "
                + "\"LG-H819\",\t\t\t\t\t\"// \", "
                + "\"LGLS991\",\t\t\t\t\t\"// Sprint\", "
                + "\"LGUS991\",\t\t\t\t\t\"// US Cellular\", "
                + "\"LGV32\",\t\t\t\t\t\"// \", "
                + "\"VS986\",\t\t\t\t\t\"// Verizon\""
                + "]"
            + "} "
        + "}, "
        + "{\t\"ruleName\":\"LG G3\", "
            + "\"actions\":[{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"1920\", \"height\":\"1080\"}}, "
                + "{\"action\":\"cameraParameters\", \"parameters\":{\"settings\":\"denoise=denoise-off\"}} "
            + "], "
            + "\"modelName\":{\"contains\":[\"D855\",\t\t\t\t\t\t\"// Europe\", "
                + "\"D851\",\t\t\t\t\t\t\"// T-Mobile\", "
                + "\"D850\",\t\t\t\t\t\t\"// ATT\", "
                + "\"VS985\",\t\t\t\t\t\"// Verizon\", "
                + "\"LS990\",\t\t\t\t\t\"// Sprint\", "
                + "\"LG-D852\",\t\t\t\t\t\"// Canada\", "
                + "\"US985\",\t\t\t\t\t\"// US Cellular\", "
                + "\"AS985\",\t\t\t\t\t\"// US regional carriers\""
                + "]"
            + "} "
        + "}, "
        + "{\t\"ruleName\":\"LG G Pro 2\", "
            + "\"actions\":[{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"1920\", \"height\":\"1080\"}} ], "
            + "\"modelName\":{\"contains\":[\"F350\",\t\t\t\t\t\t\"// US\", "
                + "\"D837\",\t\t\t\t\t\t\"// Europe\", "
                + "\"D838\",\t\t\t\t\t\t\"// Asia\""
                + "]"
            + "} "
        + "}, "
        + "{\t\"ruleName\":\"LG G2\", "
            + "\"actions\":[{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"1920\", \"height\":\"1080\"}} ], "
            + "\"modelName\":{\"contains\":[\"D802\",\t\t\t\t\t\t\"// UK\", "
                + "\"D800\",\t\t\t\t\t\t\"// US for ATT\", "
                + "\"VS980\",\t\t\t\t\t\"// US for Verizon\", "
                + "\"LS980\",\t\t\t\t\t\"// US for Sprint\", "
                + "\"D801\",\t\t\t\t\t\t\"// US for T-Mobile\", "
                + "\"D803\",\t\t\t\t\t\t\"// Canada\", "
                + "\"D802TA\",\t\t\t\t\t\"// Australia\", "
                + "\"F320L\",\t\t\t\t\t\"// South Korea\", "
                + "\"D805\",\t\t\t\t\t\t\"// Latin America\""
                + "]"
            + "} "
        + "}, "
        + "{\t\"ruleName\":\"LG G Flex\", "
            + "\"actions\":[{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"1920\", \"height\":\"1080\"}} ], "
            + "\"modelName\":{\"contains\":[\"D955\",\t\t\t\t\t\t\"// Europe\", "
                + "\"D958\",\t\t\t\t\t\t\"// Hong Kong and Asia\", "
                + "\"D959\",\t\t\t\t\t\t\"// T-Mobile USA\", "
                + "\"D950\",\t\t\t\t\t\t\"// ATT\", "
                + "\"LS995\",\t\t\t\t\t\"// Sprint\", "
                + "\"F340\",\t\t\t\t\t\t\"// Korea\""
                + "]"
            + "} "
        + "}, "
        + "{\t\"ruleName\":\"Sony Xperia Z1 Z1s\", "
            + "\"actions\":[{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"1920\", \"height\":\"1080\"}} ], "
            + "\"modelName\":{\"contains\":[\"C6902\",\t\t\t\t\t\"// Z1s World Wide\", "
                + "\"C6906\",\t\t\t\t\t\"// North America\", "
                + "\"C6916\",\t\t\t\t\t\"// T-Mobile\", "
                + "\"C6903\",\t\t\t\t\t\"// World Wide\", "
                + "\"C6943\",\t\t\t\t\t\"// Brazil\", "
                + "\"L39t\", \"L39T\",\t\t\t\t\"// China\""
                + "]"
            + "} "
        + "}, "
        + "{\t\"ruleName\":\"Sony Xperia Z Ultra\", "
            + "\"actions\":[{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"1920\", \"height\":\"1080\"}} ], "
            + "\"modelName\":{\"contains\":[\"C6802\",\t\t\t\t\t\"// Worldwide\", "
                + "\"C6806\",\t\t\t\t\t\"// North America Google Play Edition\", "
                + "\"C6833\",\t\t\t\t\t\"// Worldwide\", "
                + "\"C6843\",\t\t\t\t\t\"// TBD\""
                + "]"
            + "} "
        + "}, "
        + "{\t\"ruleName\":\"Sony Xperia Z2\", "
            + "\"actions\":[{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"1920\", \"height\":\"1080\"}} ], "
            + "\"modelName\":{\"contains\":[\"D6502\", \"D6503\", \"D6543\", "
                + "\"D6502\",\t\t\t\t\t\"// HSDPA_850/900/1700/1900/2100\", "
                + "\"D6503\",\t\t\t\t\t\"// HSDPA_850/900/1700/1900/2100\", "
                + "\"D6543\",\t\t\t\t\t\"// HSDPA_850/900/1700/1900/2100\", "
                + "\"D6503\",\t\t\t\t\t\"// LTE_700/800/850/900/1700/1800/1900/2100/2600\", "
                + "\"D6543\",\t\t\t\t\t\"// LTE_850/900/1700/1800/1900/2100/2600\""
                + "]"
            + "} "
        + "}, "
        + "{\t\"ruleName\":\"Amazon Fire Phone\", "
            + "\"actions\":[{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"1920\", \"height\":\"1080\"}}, "
            + "{\"action\":\"cameraParameters\", \"parameters\":{\"settings\":\"denoise=denoise-off\"}} ], "
            + "\"modelName\":{\"contains\":[\"SD4930UR\""
                + "]"
            + "} "
        + "}, "
        + "{\t\"ruleName\" : \"Motorola Droid Razr HD\", "
            + "\"minOSVersion\": \"19\", "
            + "\"actions\" : [{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"640\", \"height\":\"480\"}} ], "
            + "\"modelName\" : { \"contains\" :[\"XT907\",\t\t\t\t\t\"// Verizon\", "
                + "\"XT925\", \"XT926\",\t\t\t\t\t\"// Developer version\", "
                + "\"RAZR HD\""
            + "]} "
        + "}, "
        + "{\t\"ruleName\" : \"Motorola Droid Turbo XT1254\", "
            + "\"minOSVersion\": \"22\", "
            + "\"actions\" : [{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"1920\", \"height\":\"1280\"}}, "
                + "{\"action\":\"cameraParameters\", \"parameters\":{\"settings\":\"denoise=denoise-off\"}} "
            + "], "
            + "\"modelName\" : { \"contains\" :[\"XT1254\",\t\t\t\t\t\"// Verizon\""
            + "]} "
        + "}, "
        + "{\t\"ruleName\" : \"Motorola Droid Turbo/Maxx\", "
            + "\"minOSVersion\": \"19\", "
            + "\"actions\" : [{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"1920\", \"height\":\"1280\"}} ], "
            + "\"modelName\" : { \"contains\" :[\"XT1225\", \"XT1250\", \"XT1254\",\t\t\t\t\t\"// Verizon\""
            + "]} "
        + "}, "
        + "{\t\"ruleName\":\"HTC One M8\", "
            + "\"actions\":[{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"1280\", \"height\":\"720\"}}, "
                + "{\"action\":\"cameraParameters\", \"parameters\":{\"settings\":\"denoise=denoise-off\"}} ], "
            + "\"modelName\":{\"contains\":[\"831C\",\t\t\t\t\t\t\"// Sprint\", "
                + "\"HTC 0P6B\", \"HTC_0P6B\", \"HTC6525LVW\", \"HTC One_M8\",\t\t\t\t\"// US\", "
                + "\"HTC M8d\", \"HTC M8e\", \"HTC M8w\", \"HTC_M8x\"]"
            + "} "
        + "}, "
        + "{\t\"ruleName\":\"HTC One M9\", "
            + "\"actions\":[{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"1920\", \"height\":\"1080\"}}, "
                + "{\"action\":\"cameraParameters\", \"parameters\":{\"settings\":\"denoise=denoise-off\"}} ], "
            + "\"modelName\":{\"matches\":[\"0PJA2\", "
                + "\"0PJA10\", "
                + "\"HTC 0PJA10\", "
                + "\"HTC_0PJA10\", "
                + "\"HTC6535LRA\", "
                + "\"HTC6535LVW\", "
                + "\"HTC_M9u\", "
                + "\"HTC One M9\""
                + "]"
            + "} "
        + "}, "
        + "{\t\"ruleName\":\"Default\", "
            + "\"actions\":[{\"action\":\"deviceResolution\", \"parameters\":{\"width\":\"1280\", \"height\":\"720\"}} ] "
        + "} "
        + "] "
        + "}";

    /**
     * Shared by every session opened from StartListeningTalbemex. Only audio watermarks are
     * forwarded to Unity. Image, barcode and QR detections are ignored, and status callbacks are
     * dropped.
     */
    private static DMSIListener s_watermarkListener = new DMSIListener(){
        @Override
        public void onStatus(int in_status) {

        }

        // Builds the string "Watermark:<value>:new" from the payload value. For example, a payload
        // value of 1234 is sent as "Watermark:1234:new"; the ":new" suffix is constant here.
        @Override public void onAudioWatermarkDetected(DMSMessage in_msg)
        {
            // A null message sends nothing to Unity.
            if (in_msg != null)
            {
                DMSPayload payload = in_msg.getPayload();
                Log.e(TAG, "GOT PAYLOAD " + payload.getValue());
                String data ="Watermark:" + payload.getValue() + ":new";
                // Delivery depends on a Unity GameObject named "AppControllers" with a
                // ReceiveTalbemexMessage method, so renaming either on the Unity side stops these
                // messages arriving.
                UnityPlayer.UnitySendMessage("AppControllers", "ReceiveTalbemexMessage", data);
            }
        }

        @Override public void onImageWatermarkDetected(DMSMessage in_msg) {}
        @Override public void onImageBarcodeDetected(DMSMessage in_msg) {}
        @Override public void onImageQRCodeDetected(DMSMessage in_msg) {}

        // Errors and warnings are only logged, with their text looked up through DMSStatus. Unity
        // is not told about them.
        @Override public void onError(int in_errorCode)
        {
            Log.e(TAG, "onError " + DMSStatus.getStatusDescription(in_errorCode));
        }
        @Override public void onWarning(int in_warningCode)
        {
            Log.e(TAG, "onWarning " + DMSStatus.getStatusDescription(in_warningCode));
        }
    };

    /**
     * The framework constructs the activity before onCreate, so the lifecycle proxy is already in
     * place when onCreate forwards to it.
     */
    public PopcornActivity()
    {
        mGCSDkLiteLifecycle = GCSDKLiteUnityProxy.getInstance();
    }

    // Called by the activity framework when it creates your activity.
    @Override
    protected void onCreate(Bundle in_savedInstanceState)
    {
        super.onCreate(in_savedInstanceState);
        // m_instance is set before any static bridge method can reach it. Those methods check it
        // for null, except RequestVelvaroCompatibility, which passes it to isCompatible as is.
        m_instance = this;
        // As with every forwarded callback, UnityPlayer.currentActivity is passed here rather than
        // this.
        mGCSDkLiteLifecycle.onCreate(UnityPlayer.currentActivity);
        m_achievements.Init(this);
        s_dmsManager = DMSManager.getInstance();
        // Set once here, before any session exists, because sessions are opened later from
        // StartListeningTalbemex.
        s_dmsManager.reportNewDetectionsOnly(true);

        // The Flurry agent is set up once per onCreate. onStart and onStop then open and end a
        // Flurry session around each visible period.
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

        Log.e(TAG, "onCreate reading from resources ");
        Resources res = getResources();
        // The resource is looked up by name at runtime. getIdentifier returns 0 when no string
        // named DMSReadersConfig exists, and getString(0) then throws Resources.NotFoundException,
        // which ends onCreate at this point.
        int dmsConfigID = res.getIdentifier("DMSReadersConfig", "string", getPackageName());
        Log.e(TAG, "onCreate reading from resources " + dmsConfigID);
        String configJson = res.getString(dmsConfigID);
        // If the config does not load, no audio source is created and no profile is set.
        // StartListeningTalbemex can still try to open a session, but with a null audio source.
        if (s_dmsManager.loadReadersConfigFromJSONString(configJson) == true)
        {
            m_audioSource = new DMSAudioSource();
            s_dmsManager.setAudioProfile(DMSIBase.DMS_PROFILES.MEDIUM);
        }
        else
        {
            Log.e(TAG, "ActivityTalbemex ERROR READING CONFIG");
        }
    }

    /**
     * The Google Play bridge entry points hand on to the activity's PopcornAchievements. Before
     * the activity exists they do nothing, and Unity sees not authenticated and a count of 0.
     */
    public static void _ConnectToGooglePlay()
    {
        if (m_instance != null)
        {
            m_instance.m_achievements.Connect();
        }
    }

    public static void _ShowAchievements(String in_localisedMsg)
    {
        if (m_instance != null)
        {
            m_instance.m_achievements.ShowAchievements(m_instance, in_localisedMsg);
        }
    }

    public static void _ResetAchievements()
    {
        if (m_instance != null)
        {
            m_instance.m_achievements.ResetAchievements();
        }
    }

    public static void _UnlockAchievement(String in_achievementId)
    {
        if (m_instance != null)
        {
            m_instance.m_achievements.UnlockAchievement(in_achievementId);
        }
    }

    public static void _SetAchievementSteps(String in_achievementId, int in_currentSteps)
    {
        if (m_instance != null)
        {
            m_instance.m_achievements.SetAchievementSteps(in_achievementId, in_currentSteps);
        }
    }

    public static boolean _IsAuthenticated()
    {
        return m_instance != null && m_instance.m_achievements.IsSignedIntoGooglePlay();
    }

    public static int _GetAchievementCount()
    {
        return m_instance != null ? m_instance.m_achievements.GetAchievementCount() : 0;
    }

    /**
     * Replies to Unity with "yes" or "no" through VelvaroCompatibilityResponse. This method does
     * not check m_instance for null, unlike StartVelvaro.
     */
    public static void RequestVelvaroCompatibility()
    {
        // The compatibility answer is computed the same way StartVelvaro checks it, so Unity can
        // ask before starting.
        boolean compatible = VelvaroEmbed.isCompatible(m_instance);
        if (!compatible)
        {
            Log.e(TAG, "Requested Velvaro start but it's incompatible!");
        }
        // Always replies, with "yes" or "no", even when incompatible. This differs from
        // StartVelvaro, which sends nothing when incompatible.
        UnityPlayer.UnitySendMessage("AppControllers", "VelvaroCompatibilityResponse", compatible?"yes":"no");
    }

    /**
     * Does nothing before onCreate has set m_instance, or when the device is incompatible. In
     * either case Unity receives no reply.
     */
    public static void StartVelvaro()
    {
        if (m_instance != null)
        {
            Log.e(TAG, "StartVelvaro, checking compatibility");
            if (VelvaroEmbed.isCompatible(m_instance))
            {
                Log.e(TAG, "StartVelvaro Registering for broadcasts");

                // One receiver serves every session, so each host message reaches Unity once.
                if (m_velvaroReceiver == null)
                {
                    m_velvaroReceiver = new BroadcastReceiver()
                    {
                        @Override
                        public void onReceive(Context context, Intent intent)
                        {
                            // The "message" extra is forwarded as is. When the extra is absent,
                            // getStringExtra returns null and that null is what Unity receives.
                            String message = intent.getStringExtra("message");
                            Log.e(TAG, "RECEIVED BROADCAST!" + message);
                            UnityPlayer.UnitySendMessage("AppControllers", "ReceiveVelvaroMessage", message);
                        }
                    };
                    // Only local broadcasts carrying exactly this action string reach the
                    // receiver. Because it is registered once and never removed, it keeps
                    // forwarding after the Velvaro activity closes.
                    LocalBroadcastManager.getInstance(m_instance).registerReceiver(m_velvaroReceiver,
                            new IntentFilter("com.talnelix.AndroidSceneGraph.HOST_MESSAGE"));
                }

                // classname is used only in the log line below. It stays "unknown" when the class
                // has no canonical name, as with anonymous or local classes.
                String classname = "unknown";
                if (VelvaroEmbed.getZapcodeClassForIntent().getCanonicalName() != null)
                    classname = VelvaroEmbed.getZapcodeClassForIntent().getCanonicalName();

                Log.e(TAG, "StartVelvaro compatible, building intent " + classname);
                // Explicit intent to whatever activity class VelvaroEmbed returns, started from
                // the activity held in m_instance.
                Intent intent = new Intent(m_instance, VelvaroEmbed.getZapcodeClassForIntent());

                Log.e(TAG, "StartVelvaro compatible, starting activity");
                // The request code is matched in onActivityResult so that Unity is told through
                // OnVelvaroClosed when the Velvaro activity exits.
                m_instance.startActivityForResult(intent, k_zapperResultCode);
            }
        }
    }

    /**
     * The switch handles this class's own request codes first. After it, every result, handled or
     * not, still goes to super and then to the lifecycle proxy.
     */
    @Override
    public void onActivityResult(int in_requestCode, int in_resultCode, Intent in_data)
    {
        switch (in_requestCode)
        {
            case RC_SIGN_IN:
                Log.d(TAG, "onActivityResult (requestCode is RC_SIGN_IN)");

                // On RESULT_OK the player has signed in and the connection is started again;
                // nothing is sent to Unity. Any other result only looks up and logs the
                // "erCancel" resource id on the UI thread.
                if (in_resultCode == RESULT_OK)
                {
                    Log.d(TAG, "onActivityResult (resultCode is RESULT_OK) connection attempt started");
                    m_achievements.Connect();
                    break;
                }

                // Inside run, getResources and getPackageName belong to the enclosing
                // PopcornActivity instance, not to UnityPlayer.currentActivity.
                UnityPlayer.currentActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Log.d(TAG, "onActivityResult - showActivityResultError - sign in error.");

                        // look up the localised cancel message
                        Resources res = getResources();
                        int erCancelID = res.getIdentifier("erCancel", "string", getPackageName());
                        Log.e(TAG, "onActivityResult cancelID " + erCancelID);
                    }
                });
                break;

            // OnVelvaroClosed is sent with an empty string whatever in_resultCode and in_data
            // hold, so a cancelled exit looks the same to Unity as a normal one.
            case k_zapperResultCode:
                Log.e(TAG, "onActivityResult velvaro just exited, notifying unity");
                UnityPlayer.UnitySendMessage("AppControllers", "OnVelvaroClosed", "");
                break;

            // Any other request code is only logged here. It still reaches super and the proxy
            // below.
            default:
                Log.e(TAG, "onActivityResult onActivityResult " + in_requestCode + " : " + in_resultCode);
                break;
        }

        // The call order is super first, then the proxy, and this matches the other forwarded
        // callbacks.
        super.onActivityResult(in_requestCode, in_resultCode, in_data);
            mGCSDkLiteLifecycle.onActivityResult(UnityPlayer.currentActivity, in_requestCode, in_resultCode, in_data);
    }

    /**
     * Does nothing before onCreate has set m_instance. On the first call, m_context is null, so
     * options are set and a session is opened. Later calls find m_context set and only restart the
     * audio source.
     */
    public static void StartListeningTalbemex()
    {
        if (m_instance != null)
        {
            // Resume restarts capture only while the game is listening.
            m_listening = true;
            // m_context doubles as the "session already opened" flag: it is set before
            // openSession and cleared only if openSession fails, so later calls only restart the
            // audio source once a session is open, and a failed session is retried.
            if (m_context != null)
            {
                s_dmsManager.startAudioSource();
            }
            else
            {
                m_context = m_instance;
                // The options are applied with setOptions before openSession, so the startup
                // check-in flag and the camera knowledge base are in place when the session opens.
                Map<String, Object> options = new HashMap<String, Object>();
                options.put("DMSManagerDisableStartupCheckin", true);
                options.put("DMSManagerCameraKbJson", k_dmsKBJsonContents);
                s_dmsManager.setOptions(options);

                // All watermark callbacks from this session go to the shared s_watermarkListener.
                // m_audioSource is null here if the reader config failed to load in onCreate.
                if (!s_dmsManager.openSession(m_context, s_watermarkListener, null, m_audioSource))
                {
                    Log.e(TAG, "ActivityTalbemex FAILED TO OPEN SESSION");
                    // Clearing m_context lets the next StartListeningTalbemex call try openSession
                    // again instead of only restarting capture.
                    m_context = null;
                }
                else
                {
                    Log.e(TAG, "ActivityTalbemex SESSION OPENED");
                    // Capture starts straight after a successful open, so one call both opens the
                    // session and starts listening.
                    s_dmsManager.startAudioSource();
                }
            }
        }
    }

    /**
     * Only stops capture. The session and m_context stay set, so the next StartListeningTalbemex
     * call only restarts the audio source.
     */
    public static void StopListeningTalbemex()
    {
        // m_listening is cleared first, so a later onResume does not restart capture the game has
        // stopped.
        m_listening = false;
        if (s_dmsManager != null)
        {
            s_dmsManager.stopAudioSource();
        }
    }

    /**
     * The Flurry session starts before super.onStart. onStop ends it before super.onStop, so each
     * start is paired with one end.
     */
    @Override
    protected void onStart()
    {
        FlurryAgent.onStartSession(this);

        super.onStart();
        mGCSDkLiteLifecycle.onStart(UnityPlayer.currentActivity);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        mGCSDkLiteLifecycle.onRestart(UnityPlayer.currentActivity);
    }


    @Override
    protected void onStop()
    {
        FlurryAgent.onEndSession(this);

        super.onStop();
        mGCSDkLiteLifecycle.onStop(UnityPlayer.currentActivity);
    }

    /**
     * Stops capture only. The session, m_context and m_listening are left as they are, so a later
     * StartListeningTalbemex only calls startAudioSource on the session opened earlier.
     */
    @Override
    protected void onDestroy()
    {
        if (s_dmsManager != null)
        {
            s_dmsManager.stopAudioSource();
        }

        super.onDestroy();
        // onDestory is the name the lifecycle object declares for this callback, so the spelling
        // has to stay as it is.
        mGCSDkLiteLifecycle.onDestory(UnityPlayer.currentActivity);
    }

    @Override
    protected void onPause()
    {
        // Audio capture stops on every pause and restarts in onResume while the game is
        // listening.
        if (s_dmsManager != null)
        {
            s_dmsManager.stopAudioSource();
        }

        super.onPause();
        mGCSDkLiteLifecycle.onPause(UnityPlayer.currentActivity);
    }

    /**
     * Capture restarts before super.onResume, and only while the game is listening. This pairs
     * with the unconditional stop in onPause.
     */
    @Override
    protected void onResume()
    {
        if (s_dmsManager != null && m_listening)
        {
            s_dmsManager.startAudioSource();
        }

        super.onResume();
        mGCSDkLiteLifecycle.onResume(UnityPlayer.currentActivity);
    }

    /**
     * New intents delivered to the running activity go to super and then to the lifecycle proxy,
     * following the same order as the other callbacks.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mGCSDkLiteLifecycle.onNewIntent(UnityPlayer.currentActivity, intent);
    }

    /**
     * Requires onCreate to have run, because s_dmsManager is used here without the null check that
     * the lifecycle methods make.
     */
    public static void clearCaches()
    {
        s_dmsManager.clearAudioPayloadCache();
    }

}

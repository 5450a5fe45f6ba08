/*
 * Bridges game-engine calls to Google Play Games achievements through one GoogleApiClient. Init
 * must run before Connect, Disconnect or LoadAchievements, because they use the client without a
 * null check. A successful connection reaches onConnected, which loads the list of achievement IDs
 * from the server. Unlocks and step updates are sent only while connected and only for IDs in that
 * list. Connection failures are resolved on the UI thread, and a flag lets only one resolution run
 * at a time.
 */
package com.callaria.popcorn;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.TimeUnit;

public class PopcornAchievements implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	private static final String TAG = "Unity::PopcornAchievements";

	/**
	 * Built once in Init and reused for every connection; IsSignedIntoGooglePlay is the only
	 * method that checks it for null.
	 */
	private GoogleApiClient m_googleClient;

	/**
	 * Set while a sign-in resolution is pending, so onConnectionFailed drops further failures;
	 * cleared by Connect, Disconnect, onConnected, and when resolution cannot start.
	 */
	private boolean mResolvingConnectionFailure = false;
	/**
	 * True only after onConnected; onConnectionSuspended reconnects only when it is set, so a
	 * client that never connected is not retried.
	 */
	private boolean m_authenticated = false;

	/**
	 * Request code for the achievements screen started by ShowAchievements; this class handles no
	 * activity result for it.
	 */
	private static final int RC_UNUSED = 5001;
	/**
	 * Request code handed to the sign-in resolution in onConnectionFailed.
	 */
	private static final int RC_SIGN_IN = 9001;

	/**
	 * Null until the first successful load, then replaced as a whole on each later load; an empty
	 * server list gives an empty array, which makes every ID invalid.
	 */
	private String[] m_achievementIDs;


	// ***********************************************************************
	// INIT
	// ***********************************************************************

	public void Init(Context in_context)
	{
		//Create the Google Client builder.
		m_googleClient = new GoogleApiClient.Builder( in_context )
		.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
	}

	// ***********************************************************************
	// CONNECTION
	// ***********************************************************************

	public void Connect()
	{
		// Both flags are cleared first, so a stale resolution flag from an earlier attempt cannot
		// make onConnectionFailed ignore this attempt's failure.
		mResolvingConnectionFailure = false;
		m_authenticated = false;
		m_googleClient.connect();
	}

	public void Disconnect()
	{
		// Disconnects only a connected client, but the flags are reset in either case.
		if (m_googleClient.isConnected())
		{
			Log.d(TAG, "Disconnect: isConnected disconnecting");
			m_googleClient.disconnect();
		}
		mResolvingConnectionFailure = false;
		m_authenticated = false;
	}

	/**
	 * Reports only the connection state; it does not show whether the achievement list has
	 * finished loading.
	 */
	public boolean IsSignedIntoGooglePlay()
	{
		Log.d(TAG, "IsSignedIntoGooglePlay - m_googleClient != null: " + (m_googleClient != null ) + " - m_googleClient.isConnected() == true: " + (m_googleClient != null && m_googleClient.isConnected()));
		return (m_googleClient != null && m_googleClient.isConnected());
	}

	// ***********************************************************************
	// ACHIEVEMENTS
	// ***********************************************************************

	public int GetAchievementCount()
	{
		// Returns 0 both before the first load and after loading an empty list; after loading 12
		// IDs it returns 12.
		int count = 0;
		if (m_achievementIDs != null)
		{
			count = m_achievementIDs.length;
		}
		else {
			Log.w(TAG, "No achievements loaded");
		}

		return count;
	}

	public void UnlockAchievement(String in_achievementId)
	{
		// IDs are checked against the list loaded from the server, so every unlock is dropped with
		// a warning until loading has finished, and while the client is not connected.
		if (!IsSignedIntoGooglePlay() || !IsValidID(in_achievementId)) {
			Log.w(TAG, "UnlockAchievement - Not signed in or could not find Achievement with ID: " + in_achievementId);
		} else {
			Log.d(TAG, "UnlockAchievement - Unlocking Achievement: " + in_achievementId);
			Games.Achievements.unlock(m_googleClient, in_achievementId );
		}
	}

	/**
	 * in_currentSteps is passed to setStepsImmediate as a step total, not added to the current
	 * count; the outcome is only logged, and the caller gets nothing back.
	 */
	public void SetAchievementSteps(String in_achievementId, int in_currentSteps)
	{
		if (!IsSignedIntoGooglePlay() || !IsValidID(in_achievementId))
		{
			Log.w(TAG, "SetAchievementSteps - Not signed in or could not find Achievement with ID: " + in_achievementId);
		}
		else {
			Log.d(TAG, "SetAchievementSteps - increment Achievement: " +  in_achievementId + " current steps: " + in_currentSteps);

			PendingResult<Achievements.UpdateAchievementResult> pendingResult =
					Games.Achievements.setStepsImmediate(m_googleClient,in_achievementId, in_currentSteps);

			// The callback waits up to 60 seconds; a timeout arrives as a non-zero status and
			// falls into the failure log.
			pendingResult.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
				@Override
				public void onResult(Achievements.UpdateAchievementResult in_updateAchievementResult) {

					int statusCode = in_updateAchievementResult.getStatus().getStatusCode();

					// Status code 0 is the success code of Google Play services.
					if (statusCode == 0)
					{
						// Only log success for an ID that is still in the loaded list
						for (int i = 0; i < m_achievementIDs.length; ++i)
						{
							if (m_achievementIDs[i].equals(in_achievementId))
							{
								Log.d(TAG, "setStepsImmediate SUCCESS - in_returnCode: " + statusCode + " ID: " + in_achievementId );
								break;
							}
						}
					}
					else
					{
						Log.e(TAG, "setStepsImmediate FAILED - in_returnCode: " + statusCode +  " ID: " + in_achievementId );
					}
				}
			}, 60, TimeUnit.SECONDS);
		}
	}

	public void ShowAchievements(Activity in_activity, final String in_localisedMsg)
	{
		if (IsSignedIntoGooglePlay())
		{
			Log.d(TAG, "ShowAchievements - Starting intent to view achievement list");
			// Opens the Play Games achievements screen from the caller's activity.
			in_activity.startActivityForResult(Games.Achievements.getAchievementsIntent(m_googleClient), RC_UNUSED);
		}
		else
		{
			// When signed out, no sign-in is attempted; a dialog with the caller's message is
			// built and shown on the UI thread of the engine's current activity, not of
			// in_activity.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Log.d(TAG, "ShowAchievements - BaseGameUtils.makeSimpleDialog -  For Signing in.");
					BaseGameUtils.makeSimpleDialog(UnityPlayer.currentActivity, in_localisedMsg ).show();
				}
			});
		}
	}

	public void ResetAchievements()
	{
		if (IsSignedIntoGooglePlay())
		{
			Log.d(TAG, "ResetAchievements - Attempting to reset achievements...");
		}
		else
		{
			Log.d(TAG, "ResetAchievements - IsSignedIntoGooglePlay == false");
		}
	}

	// ***********************************************************************
	// PRIVATE
	// ***********************************************************************

	private boolean IsValidID( String in_id)
	{
		// Linear search with exact, case-sensitive equals; after loading ["a","b"], "b" passes and
		// "B" fails, and a list that is not loaded yet fails every ID.
		boolean isValid = false;

		if (m_achievementIDs != null)
		{
			for (int i = 0; i < m_achievementIDs.length; ++i)
			{
				if (m_achievementIDs[i].equals(in_id)) {
					isValid = true;
					break;
				}
			}

			if (isValid == false)
			{
				Log.d(TAG, "IsValidID - No ID found for: " + in_id);
			}
		}
		else
		{
			Log.d(TAG, "IsValidID - m_achievementIDs == null");
		}

		return isValid;
	}

	// ***********************************************************************
	// CALLBACKS
	// ***********************************************************************

	public void LoadAchievements()
	{
		Log.d(TAG, "Attempting to Load Achievements...");

		// Passing true forces a reload from the server rather than using cached data.
		PendingResult<Achievements.LoadAchievementsResult> pendingResult = Games.Achievements.load(m_googleClient, true);

		pendingResult.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
			@Override
			public void onResult(Achievements.LoadAchievementsResult in_loadAchievementResult)
			{
				int statusCode = in_loadAchievementResult.getStatus().getStatusCode();

				if (statusCode == 0)
				{
					AchievementBuffer buf = in_loadAchievementResult.getAchievements();

					int count = buf.getCount();

					// The new array is filled and then used as it stands, so the previous list is
					// discarded even when the new one is shorter.
					m_achievementIDs = new String[count];

					for (int i = 0; i < count; ++i)
					{
						m_achievementIDs[i] = buf.get(i).getAchievementId();
					}

					Log.d(TAG, "LoadAchievements SUCCESS - achievement count: " + count);

					// IDs are copied into plain strings before the buffer and result are released,
					// because the buffer's entries are no longer valid after release.
					buf.close();
					in_loadAchievementResult.release();
				}
				else
				{
					// A failed load leaves the previous list in place, or null if none was ever
					// loaded.
					in_loadAchievementResult.release();
					Log.e(TAG, "LoadAchievements FAILED - in_returnCode: " + statusCode);
				}
			}
		}, 60, TimeUnit.SECONDS);
	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.d(TAG, "onConnected(): connected to Google APIs" );
		mResolvingConnectionFailure = false;
		m_authenticated = true;
		// Loading starts on every connection, so unlocks stay rejected until this load's callback
		// has run.
		LoadAchievements();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Connect clears m_authenticated again, so a second suspension before onConnected does not
		// trigger another reconnect.
		if (m_authenticated) {
			Log.d(TAG, "onConnectionSuspended() - attempting to recconnect to google play..." );
			Connect();
		}
	}

	@Override
	public void onConnectionFailed(final ConnectionResult in_connectionResult) {

		Log.d(TAG, "onConnectionFailed(): attempting to resolve");
		if (mResolvingConnectionFailure) {
			// Already in the process of trying to resolve it.
			Log.d(TAG, "onConnectionFailed(): already resolving");
			return;
		}
		// The flag is set before posting to the UI thread, so failures that arrive before the
		// runnable runs are dropped as well.
		mResolvingConnectionFailure = true;

		Log.d(TAG, "onConnectionFailed(): connectionResult.ToString " + in_connectionResult.toString());

		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				Log.d(TAG, "ShowAchievements - BaseGameUtils.makeSimpleDialog - For Signing in.");
				// Resolution needs an activity and runs on the UI thread; the engine's current
				// activity is used, and RC_SIGN_IN tags its result.
				if (!BaseGameUtils.resolveConnectionFailure(UnityPlayer.currentActivity,	m_googleClient, in_connectionResult, RC_SIGN_IN, "Sign in Error"))
				{
					// When the failure cannot be resolved the flag is cleared, so the next failure
					// may try again; no reconnect follows, so the next try is the game's Connect.
					mResolvingConnectionFailure = false;
					Log.d(TAG, "onConnectionFailed(): resolveConnectionFailure returned false");
				}
				else
				{
					Log.d(TAG, "onConnectionFailed(): resolveConnectionFailure returned true");
					// Reconnects only once resolution began; a new failure is ignored while the
					// flag is still set.
					m_googleClient.connect();
				}
			}
		});
	}
}

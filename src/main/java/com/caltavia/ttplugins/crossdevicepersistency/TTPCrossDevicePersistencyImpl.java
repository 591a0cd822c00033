package com.caltavia.ttplugins.crossdevicepersistency;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import com.caltavia.ttplugins.core.TTPAppLifeCycleMgr;
import com.caltavia.ttplugins.core.TTPServiceManager;
import com.caltavia.ttplugins.core.common.TTPAppInfo;
import com.caltavia.ttplugins.core.common.TTPLocalStorage;
import com.caltavia.ttplugins.core.common.TTPUtils;
import com.caltavia.ttplugins.core.interfaces.CrossDevicePersistency;
import com.caltavia.ttplugins.core.interfaces.GooglePlayGames;
import com.caltavia.ttplugins.core.interfaces.internal.TTPService;
import com.caltavia.ttplugins.core.interfaces.internal.TTPUnityMessenger;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class uses the TTPGooglePlayGames module to sign in, then uses the Snapshot APIs to save/load game data to the cloud.
 */
public class TTPCrossDevicePersistencyImpl implements TTPService, CrossDevicePersistency, GooglePlayGames.TTPSignInListener {

  /*
   * Variables
   */
  // Are we currently resolving a conflict?
  public boolean conflictPending = false;

  /**
   * Choice reused by processSnapshotOpenResult for later conflicts once conflictPending is set;
   * LOCAL keeps the conflicting snapshot, anything else the other one.
   */
  public ConflictResolutionResponse conflictResolution;

  // Metadata of the currently opened snapshot.
  public SnapshotMetadata currentMetadata = null;

  // Reference to the Snapshots API.
  public SnapshotsClient snapshotsClient = null;
  public String currentSaveName;
  public final JsonCache jsonCache;

  public final TTPLocalStorage localStorage;

  public final OperationState conflictState;

  public final Activity activity;
  public final GooglePlayGames googlePlayGames;

  // Set of listeners that will receive notifications from this implementation
  public final HashSet<Listener> listeners;
  public final String conflictTitle = "Game data cloud update";
  public final String conflictMessage = "Data for this game was updated from another device. Would like to keep your local data, or update from the remote device?";
  public final String localButtonLabel = "Local";
  public final String remoteButtonLabel = "Remote";

  /*
   * Ctor
   */
  public TTPCrossDevicePersistencyImpl(TTPServiceManager.ServiceMap services, JSONObject runtimeConfig) {
    // Name opened when no snapshot metadata is known yet; applySnapshot replaces it with the
    // unique name of the last applied snapshot.
    currentSaveName = "snapshotTemp";

    //Resolve Dependencies
    googlePlayGames = services.getService(GooglePlayGames.class);
    googlePlayGames.addGoogleSignInListener(this, true);
    TTPAppInfo appInfo = services.getService(TTPAppInfo.class);
    activity = appInfo.getActivity();
    localStorage = new TTPLocalStorage(activity);
    jsonCache = new JsonCache(activity);

    listeners = new HashSet<Listener>();


    // Register unity to listen
    TTPUnityMessenger unityMessenger = services.getService(TTPUnityMessenger.class);
    if( unityMessenger != null ){
      // Unity is only notified when a messenger service exists; otherwise listeners stays empty
      // and change notifications go nowhere.
      listeners.add(new UnityStoreListener(unityMessenger));
    }

    // Register to activity .
    TTPAppLifeCycleMgr lfMgr = services.getService(TTPAppLifeCycleMgr.class);
    conflictState = new OperationState();

    // Activity results are forwarded here so the request codes in onActivityResult can be handled.
    lfMgr.register(new ActivityResultListener(this));

  }

  /*
   * TTPService Functions
   */

  @Override
  public String getServiceVersion() {
    return null;
  }

  /*
   * CrossDevicePersistency Functions
   */

  @Override
  public void setObjectForKey(Object object, String key) {
    try {
      // putOpt does nothing for a null key or value; a non-finite number throws JSONException
      // before anything is stored, so the flags stay untouched.
      jsonCache.json.putOpt(key, object);
      jsonCache.storage.setString("ttpCDPCachedJson", jsonCache.json.toString());
      // Online, the whole cache is pushed to the current snapshot. Offline, the dirty flag makes
      // the next applySnapshot treat the cloud data as a conflict instead of overwriting the
      // cache.
      if (snapshotsClient != null) {
        // online save - write to cloud while marking dirty to false
        localStorage.setBoolean("ttpCDPDirtyFlag", false);

        openSnapshot(currentMetadata)
            .addOnCompleteListener(new SnapshotWriteListener(this));

      } else {
        // Turn ON flag that you have to update
        localStorage.setBoolean("ttpCDPDirtyFlag", true);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public Object objectForKey(String key) {
    if (jsonCache != null) {
      if (jsonCache.json.has(key)) {
        // Missing keys return null, the same as a stored null.
        return jsonCache.json.opt(key);
      }
    }
    return null;
  }

  @Override
  public void signIn() {
    googlePlayGames.signIn(false);
  }

  @Override
  public void signOut() {
    googlePlayGames.signOut();
  }

  /*
   * TTPSignInListener Functions
   */

  @Override
  public void onSignInSuccess(Parcelable account) {
      Log.d("TTPCrossDevicePersistencyImpl", "onSignInSuccess");

    // Any other Parcelable type is ignored and no snapshot client is created.
    if (account instanceof GoogleSignInAccount) {
      GoogleSignInAccount gsa = (GoogleSignInAccount) account;

      snapshotsClient = Games.getSnapshotsClient(activity, gsa);
      if (snapshotsClient == null) {
          Log.d("TTPCrossDevicePersistencyImpl", "onSignInSuccess: snapshot client is null");
      }else{
          Log.d("TTPCrossDevicePersistencyImpl", "onSignInSuccess: snapshot client is NOT null");
      }
      onConnected();
    }
  }

  @Override
  public void onSignInFail() {
      Log.d("TTPCrossDevicePersistencyImpl", "onSignInFail");
  }

  @Override
  public void onSignOut(){
      Log.d("TTPCrossDevicePersistencyImpl", "onSignOut");
      snapshotsClient = null;
  }

  /*
   * Listener Functions
   */

  @Override
  public void onStoreChangeResponse(String resolution) {

    Log.v("TTPCrossDevicePersistencyImpl", "onStoreChangeResponse: resolution" + resolution);

    // Version 2 comes from applySnapshot (dirty local cache), version 3 from
    // processSnapshotOpenResult (server conflict); only version 3 carries snapshots to resolve
    // with.
    if (resolution.equals(ConflictResolutionResponse.REMOTE.name())) {
      Log.v("TTPCrossDevicePersistencyImpl", "onStoreChangeResponse: remote.");
      if (conflictState.version == 2) {
        applyResolution(ConflictResolutionResponse.REMOTE);
        return;
      }else{
        // conflictSnapshot holds the conflict's server snapshot and snapshot holds the conflicting
        // one, as set in processSnapshotOpenResult.
        applyUserChoice(conflictState.requestCode, conflictState.conflictId, conflictState.conflictSnapshot, ConflictResolutionResponse.REMOTE);
      }
    } else if (resolution.equals(ConflictResolutionResponse.LOCAL.name())) {
      Log.v("TTPCrossDevicePersistencyImpl", "onStoreChangeResponse: local.");
      if (conflictState.version == 2) {
        applyResolution(ConflictResolutionResponse.LOCAL);
        return;
      }else{
        applyUserChoice(conflictState.requestCode, conflictState.conflictId, conflictState.snapshot, ConflictResolutionResponse.LOCAL);
      }
    }else if(resolution.equals("INTERNAL_TTP")){
      if (conflictState.version == 2) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(conflictMessage)
                .setTitle(conflictTitle)
                .setPositiveButton(localButtonLabel, new ConflictLocalChoiceListener(this))
                .setNegativeButton(remoteButtonLabel, new ConflictRemoteChoiceListener(this));
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be dismissed, so one of the two buttons must be chosen before the
        // conflict state moves on.
        dialog.setCancelable(false);
        dialog.show();
      }else {
        int requestCode = conflictState.requestCode;
        Snapshot localSnapshot = conflictState.snapshot;
        Snapshot remoteSnapshot = conflictState.conflictSnapshot;
        String conflictId = conflictState.conflictId;
        Log.d("TTPCrossDevicePersistencyImpl", "Starting activity to select snapshot");

        JSONObject localData = readSnapshotJson(localSnapshot);
        JSONObject remoteData = readSnapshotJson(remoteSnapshot);
        Log.v("TTPCrossDevicePersistencyImpl",
                "compareJsonsAndNotify..... \n Local json :\n" + localData.toString() + "\n... remote:\n " + remoteData.toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(conflictMessage)
                .setTitle(conflictTitle)
                .setPositiveButton(localButtonLabel, new ConflictLocalSnapshotListener(this, requestCode, conflictId, localSnapshot))
                .setNegativeButton(remoteButtonLabel, new ConflictRemoteSnapshotListener(this, requestCode, conflictId, remoteSnapshot));
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
      }
    }
  }

  /*
   * Local Functions
   */

  /**
   * Called when we successfully sign in to the Google Play Games Services API.
   */
  private void onConnected() {
    Log.d("TTPCrossDevicePersistencyImpl", "onConnected(): connected to Google APIs");

    // Load the snapshot metadata
    snapshotsClient
        .load(false)
        .addOnSuccessListener(new SnapshotListLoadListener(this));
  }

  /**
   * on activity result
   */
  public static boolean onActivityResult(TTPCrossDevicePersistencyImpl crossDevicePersistencyImpl,
      int requestCode, int resultCode, Intent intent) {
    // 9005 is a load request, 9004 a save request. Both return true even when the result was
    // cancelled, so the result counts as consumed.
    if (requestCode == 9005) {
      //Load request
      Log.d("TTPCrossDevicePersistencyImpl", "Loading a snapshot resultCode = " + resultCode);

        if (resultCode == Activity.RESULT_OK && intent != null && intent.hasExtra("snapshotmeta")) {
          // Load a snapshot.
          String TTPCONFLICTID = intent.getStringExtra("conflictId");
          SnapshotMetadata snapshotMetadata = intent.getParcelableExtra("snapshotmeta");
          // Without a conflict id the chosen snapshot is simply opened; with one, the opened
          // snapshot is used to resolve that conflict.
          if( TTPCONFLICTID == null ){
            crossDevicePersistencyImpl.openSnapshot(snapshotMetadata)
              .addOnSuccessListener(new ConflictResolvedListener(crossDevicePersistencyImpl));
          }else{
            Log.d("TTPCrossDevicePersistencyImpl","resolving "+snapshotMetadata);
            Log.i("TTPCrossDevicePersistencyImpl", "Resolving conflict  conflictid = ".concat(TTPCONFLICTID));

            crossDevicePersistencyImpl.openSnapshot(snapshotMetadata)
              .continueWithTask(new ConflictReopenContinuation(crossDevicePersistencyImpl, TTPCONFLICTID,requestCode));
          }
        }
        return true;
    }

      if (requestCode == 9004) {
          //Save request
          if (resultCode == Activity.RESULT_OK && intent != null && intent.hasExtra("snapshotmeta")) {
              // Open the snapshot to write to it.
              String TTPCONFLICTID = intent.getStringExtra("conflictId");
              SnapshotMetadata snapshotMetadata = intent.getParcelableExtra("snapshotmeta");
              if (TTPCONFLICTID == null) {

                // Cleared before the write starts, as in setObjectForKey.
                crossDevicePersistencyImpl.localStorage.setBoolean("ttpCDPDirtyFlag", false);

                crossDevicePersistencyImpl.openSnapshot(snapshotMetadata)
                        .addOnCompleteListener(new SnapshotWriteListener(crossDevicePersistencyImpl));

              } else {
                Log.d("TTPCrossDevicePersistencyImpl", "resolving " + snapshotMetadata);
                Log.i("TTPCrossDevicePersistencyImpl", "Resolving conflict  conflictid = ".concat(TTPCONFLICTID));

                crossDevicePersistencyImpl.openSnapshot(snapshotMetadata)
                        .continueWithTask(new ConflictReopenContinuation(crossDevicePersistencyImpl, TTPCONFLICTID, requestCode));
              }
          }
          return true;
      }

    return false;
  }

  public static void applySnapshot(TTPCrossDevicePersistencyImpl crossDevicePersistencyImpl, Snapshot snapshot) throws IOException {
    // Keeps the metadata and name so later writes go to the snapshot that was just read.
    crossDevicePersistencyImpl.currentMetadata = snapshot.getMetadata();
    crossDevicePersistencyImpl.currentSaveName = snapshot.getMetadata().getUniqueName();

    // Read the byte contents of the save game.
    byte[] data = snapshot.getSnapshotContents().readFully();
    String jsonString = new String(data);
    JSONObject remoteJson;
    // Empty or unparsable contents count as an empty object, so every local key would show up as a
    // difference.
    if (jsonString.trim().equals("")) {
      remoteJson = new JSONObject();
    } else {
      try {
        remoteJson = new JSONObject(jsonString);
      } catch (JSONException e) {
        e.printStackTrace();
        remoteJson = new JSONObject();
      }
    }
    crossDevicePersistencyImpl.conflictState.data = remoteJson;
    JSONObject localJson = crossDevicePersistencyImpl.jsonCache.json;

    //if there's local data not persisted to the cloud previously and it differs from the cloud
    // data, we notify that there are changes.
    String[] keys = findConflictingKeys(localJson, crossDevicePersistencyImpl.conflictState.data);
    if(crossDevicePersistencyImpl.localStorage.getBoolean("ttpCDPDirtyFlag",false) && keys != null){
      // Unsaved local edits exist, so the cloud data is held in conflictState.data and the choice
      // is left to listeners; reason code 0 is passed.
      crossDevicePersistencyImpl.conflictState.version = 2;


      for (Listener listener : crossDevicePersistencyImpl.listeners) {
        listener.onStoreChangeReasonKey(keys, 0);
      }
      //otherwise, we apply the remote data to the local cache
    }else {
      // No unsaved local edits, so the cloud copy replaces the cache outright.
      crossDevicePersistencyImpl.applyRemoteJson(crossDevicePersistencyImpl.conflictState.data);
    }
  }

  public final void applyResolution(ConflictResolutionResponse resolution) {

    if (resolution == ConflictResolutionResponse.LOCAL) {
      Log.v("TTPCrossDevicePersistencyImpl", "User chose local.(offline data)");
      //here we push a save.  It'll be the local data

      // LOCAL rewrites the current snapshot with the cache; REMOTE replaces the cache with the
      // data held by applySnapshot.
      localStorage.setBoolean( "ttpCDPDirtyFlag",false);
      openSnapshot(currentMetadata)
              .addOnCompleteListener(new SnapshotWriteListener(this));
    } else {
      Log.v("TTPCrossDevicePersistencyImpl", "User chose remote.(server data)");
      localStorage.setBoolean( "ttpCDPDirtyFlag",false);
      applyRemoteJson(conflictState.data);
    }
    // Version 1 marks no pending choice, so a later response goes to the snapshot path again.
    conflictState.version = 1;
  }

  public final void applyUserChoice(int requestCode, String conflictId, Snapshot snapshotToResolveWith,
                                  ConflictResolutionResponse responseSlot) {

    Log.v("TTPCrossDevicePersistencyImpl", "user chose: " + responseSlot.toString());

    // Store the user's choice.
    conflictResolution = responseSlot;

    // first enforce user's choice on local store
    if (responseSlot == ConflictResolutionResponse.REMOTE) {
      // Only REMOTE changes the local cache; for LOCAL the cache already matches the chosen
      // snapshot.
      applyRemoteJson(readSnapshotJson(snapshotToResolveWith));
    }

    //now resolve conflict with user's choice
    resolveConflict(requestCode, conflictId, snapshotToResolveWith);

    conflictState.version = 1;
  }

  public final void applyRemoteJson(JSONObject remoteJson) {
    JSONObject localJson = jsonCache.json;

    //figure out what changed
    String[] keys = findConflictingKeys(localJson, remoteJson);

    if (keys != null) {
      //notify any listeners that are registered
      for (Listener listener : listeners) {
        // Listeners hear only about differing keys. The cache is still replaced when nothing
        // differs.
        listener.onUpdate(keys);
      }
    }

    //finally, update local json cache with remote json
    jsonCache.json = remoteJson;
    jsonCache.storage.setString( "ttpCDPCachedJson" , remoteJson.toString() );

  }

  /**
   * Returns the opened snapshot, or handles the conflict and returns null if opening resulted in one.
   */
  public final Snapshot processSnapshotOpenResult(int requestCode, SnapshotsClient.DataOrConflict result) {
    // Returns null on every conflict, so callers must treat null as "not opened".
    if (!result.isConflict()) {
      return (Snapshot) result.getData();
    }
    Log.i("TTPCrossDevicePersistencyImpl", "Open resulted in a conflict!");
    SnapshotsClient.SnapshotConflict conflict = result.getConflict();
    Snapshot snapshot = conflict.getSnapshot();
    Snapshot conflictingSnapshot = conflict.getConflictingSnapshot();
    String[] keys = findConflictingKeys(readSnapshotJson(conflictingSnapshot), readSnapshotJson(snapshot));
    // findConflictingKeys returns null when the two snapshots have identical contents.
    boolean noConflictingKeys = keys == null;
    conflictState.version = 3;
    conflictState.snapshot = conflictingSnapshot;
    conflictState.conflictSnapshot = snapshot;
    conflictState.conflictId = conflict.getConflictId();
    conflictState.requestCode = requestCode;
    // without conflicting keys the local data is kept automatically
    if (noConflictingKeys) {
      // Nothing in this class clears conflictPending. Once it is set, later conflicts are resolved
      // with the stored conflictResolution without asking the listeners.
      conflictPending = true;
      conflictResolution = ConflictResolutionResponse.LOCAL;
    }
    if (conflictPending) {
      if (conflictResolution == ConflictResolutionResponse.LOCAL) {
        resolveConflict(requestCode, conflict.getConflictId(), conflictingSnapshot);
      } else {
        resolveConflict(requestCode, conflict.getConflictId(), snapshot);
      }
    } else {
      // First conflict with real differences: listeners get the keys, and the answer arrives
      // through onStoreChangeResponse.
      conflictPending = true;
      conflictState.version = 3;
      for (Listener listener : listeners) {
        listener.onStoreChangeReasonKey(keys, 0);
      }
    }
    return null;
  }

  public static String[] findConflictingKeys(JSONObject localJson, JSONObject remoteJson) {

    //for debug purposes print out the 2 jsons I am merging
    Log.v("TTPCrossDevicePersistencyImpl",
        "compareJsonsAndNotify..... \n Local json :\n" + localJson.toString() + "\n... remote:\n " + remoteJson
            .toString());

    //first, list all keys that are in both
    String[] fields1 = TTPUtils.getJsonsConflictKeysChanged(localJson, remoteJson);
    //now give me all fields that are present in only one of the two jsons
    String[] fields2 = TTPUtils.getJsonsMutuallyExclusiveKeys(localJson, remoteJson);

    //finally.. flat out combine the two arrays
    int length1 = fields1.length;
    int length2 = fields2.length;
    // Concatenation of changed keys and keys present on one side only, e.g. ["a"] and ["b","c"]
    // give ["a","b","c"].
    String[] keys = (String[]) Array.newInstance(fields1.getClass().getComponentType(), length1 + length2);
    System.arraycopy(fields1, 0, keys, 0, length1);
    System.arraycopy(fields2, 0, keys, length1, length2);
    if (keys != null && keys.length > 0) {
      // Null, never an empty array, means the two objects have no differences.
      return keys;
    }
    else if(fields2.length > 0){
      Log.v("TTPCrossDevicePersistencyImpl", "automatic sync - no conflict");
    }

    return null;
  }

  /***
   * Get the JSON representation of a byte[] snapshot contentTasks
   *
   * @param snapshot snapshot from which we're getting the contentTasks
   * @return JSONObject representation of input byte[]
   */
  public static JSONObject readSnapshotJson(Snapshot snapshot) {
    JSONObject json;
    try {
      // Never returns null: read failures, empty contents and invalid JSON all yield an empty
      // object.
      byte[] data = snapshot.getSnapshotContents().readFully();
      String jsonString = new String(data);

      if (jsonString.trim().equals("")) {
        json = new JSONObject();
      } else {
        try {
          json = new JSONObject(jsonString);
        } catch (JSONException e) {
          e.printStackTrace();
          json = new JSONObject();
        }
      }
    } catch (IOException e) {
      json = new JSONObject();
    }
    return json;
  }

  public final void resolveConflict(int requestCode,  String conflictId, Snapshot snapshot) {
    // Resolve the conflict with the given snapshot.
    Log.i("TTPCrossDevicePersistencyImpl",
        "Resolving conflict  conflictid = " + conflictId + "resolve with snapshot:" + snapshot
            + " \ncontent: " + readSnapshotJson(snapshot));

    //resolve conflict happens here
    SnapshotCoordinator coordinator = SnapshotCoordinator.INSTANCE;
    // The coordinator is keyed by unique name and must be marked resolving before the resolve call
    // is made.
    String uniqueName = snapshot.getMetadata().getUniqueName();
    coordinator
        .markResolving(uniqueName)
        .continueWithTask(new ResolveConflictContinuation(coordinator, snapshotsClient, conflictId, snapshot, uniqueName))
        .addOnCompleteListener(new ConflictResolveListener(this, requestCode));
  }

  //attempts to open a snapshot based on SnapshotMetadata or filename
  public final Task openSnapshot(SnapshotMetadata metadata) {

    // If we have SnapshotMetadata, and an Unique name, use that.
    boolean hasMetadata = (metadata != null && metadata.getUniqueName() != null);

    // We have SnapshotMetadata, use that
    if (hasMetadata) {
      Log.i("TTPCrossDevicePersistencyImpl",
          "Opening snapshot using metadata: " + metadata);
    }

    // Otherwise use the current save name.
    else {
      Log.i("TTPCrossDevicePersistencyImpl",
          "Opening snapshot using currentSaveName: " + currentSaveName);
    }

    // Get a reference to what we're going to open
    final String saveName = hasMetadata ? metadata.getUniqueName() : currentSaveName;
    // markOpening runs before the open. The failure listener is attached to that marking task, and
    // OpenSnapshotContinuation receives its result.
    return SnapshotCoordinator
        .INSTANCE
        .markOpening(saveName)
        // Address the failure first
        .addOnFailureListener(new CloseFailureListener(this))
         // Then, address the success
        .continueWithTask(new OpenSnapshotContinuation(this, hasMetadata, metadata, saveName));
  }

  /**
   * Write a snapshot to the cloud.
   *
   * @param snapshot the snapshot to write to the cloud.
   */
  public static Task writeSnapshot(TTPCrossDevicePersistencyImpl crossDevicePersistencyImpl, Snapshot snapshot) {

    // Set the data payload for the snapshot.
    byte[] bytes = crossDevicePersistencyImpl.jsonCache.json.toString().getBytes();
    snapshot.getSnapshotContents().writeBytes(bytes);

    // Save the snapshot.
    SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
            .setDescription("Modified data at: " + Calendar.getInstance().getTime()).build();

    SnapshotCoordinator coordinator = SnapshotCoordinator.INSTANCE;
    final String saveName = snapshot.getMetadata().getUniqueName();
    // The snapshot must be marked closing before the commit, which also closes it.
    return coordinator
            .markClosing(saveName)
            .continueWithTask( new CommitAndCloseContinuation( coordinator,
                    crossDevicePersistencyImpl.snapshotsClient, snapshot , metadataChange, saveName) );
  }

  /**
   * Helper function that logs an exception, as well as which label was related to that exception.
   *
   * @param exception exception that was thrown
   * @param message   message describing what was happening
   */
  public static void logFailure(TTPCrossDevicePersistencyImpl crossDevicePersistencyImpl, Exception exception, String message) {
    String text = "Exception message: ".concat(message);
    // A null exception logs only the message; an ApiException also logs its status code.
    if (exception != null) {
      text += " exception:" + exception.getMessage();
      if (exception instanceof ApiException) {
        text += " status-code" + ((ApiException) exception).getStatusCode();
      }
    }
    Log.d("TTPCrossDevicePersistencyImpl", text);
  }
}

/*
 * Receives Firebase Cloud Messaging tokens and data messages and passes both to the driving-style
 * handler, reached through FWController's DrivingStyle2Service. Tokens reach saveToken from three
 * sources: the value cached under "fb_token" in the "adapter" preferences, an asynchronous
 * FirebaseMessaging request, or a refresh through onNewToken. An incoming message is handled only
 * when its data map has an "ed2" entry, which ProtocolParser turns into a JSONObject for the
 * handler.
 */
package com.zenvolio.service;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenvolio.service.drivingstyle2.DrivingStyleHandler;
import com.zenvolio.service.drivingstyle2.DrivingStyle2Service;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.protocol.parser.ProtocolParser;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseService extends FirebaseMessagingService {
    private static final Logger logger = LogManager.createLogger("FirebaseService");

    /**
     * Sends the token to the handler only when both the service and its handler exist, but writes
     * it to preferences in every case, so a later fetchToken can still recover it if the handler
     * was absent at this point.
     */
    private void saveToken(String token) {
        DrivingStyle2Service drivingStyleService = FWController.getInstance().getDrivingStyle2Service();

        if(drivingStyleService != null) {
            DrivingStyleHandler drivingStyleHandler = drivingStyleService.getHandler();

            if (drivingStyleHandler != null) {
                drivingStyleHandler.updateToken(token);
            }
        }

        // Save token to shared preferences
        SharedPreferences sharedPreferences = FWController.getInstance().getSharedPreferences("adapter", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("fb_token", token);
        editor.apply();
    }

    /**
     * When a cached token exists, it is passed again through saveToken without contacting
     * Firebase. Otherwise the request completes asynchronously, and this method returns before any
     * token is saved.
     */
    public void fetchToken() {
        // Reuse the token cached in shared preferences, if any
        SharedPreferences sharedPreferences = FWController.getInstance().getSharedPreferences("adapter", MODE_PRIVATE);
        String token = sharedPreferences.getString("fb_token", null);

        if (token != null) {
            logger.debug("Current token found");

            saveToken(token);
        } else {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {

                    // A failed task is logged and nothing is saved, so the handler has no token
                    // until onNewToken fires.
                    if (!task.isSuccessful()) {
                        logger.error("Fetching firebase token failed", task.getException());
                        return;
                    }

                    // Get the firebase token and save it
                    String token = task.getResult();
                    logger.debug("Firebase token received");

                    saveToken(token);
                }
            });
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        logger.debug("From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            logger.debug("Message data payload: " + remoteMessage.getData());

            // Only the "ed2" data entry is processed; other data keys are only logged above.
            if(remoteMessage.getData().get("ed2") != null) {
                try {
                    // A JSON or parse failure is logged and the message is dropped without calling
                    // the handler.
                    JSONObject jsonObject = ProtocolParser.parse(remoteMessage.getData().get("ed2"));

                    DrivingStyle2Service drivingStyleService = FWController.getInstance().getDrivingStyle2Service();

                    if(drivingStyleService != null) {
                        DrivingStyleHandler drivingStyleHandler = drivingStyleService.getHandler();

                        if (drivingStyleHandler != null) {
                            drivingStyleHandler.onDataReceived(jsonObject);
                        }
                    }
                } catch (JSONException e) {
                    logger.error("JSON exception : " + e.getMessage());
                } catch (ParseException e) {
                    logger.error("Parse exception : " + e.getMessage());
                }
            }
        }

        // Notification bodies are only logged, not forwarded.
        if (remoteMessage.getNotification() != null) {
            logger.debug("Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        // A refreshed token replaces the cached one and is passed on, so the handler follows token
        // rotation.
        logger.debug("Refreshed token received");
        saveToken(token);
    }
}

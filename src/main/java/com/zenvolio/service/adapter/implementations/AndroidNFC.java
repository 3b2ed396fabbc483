package com.zenvolio.service.adapter.implementations;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.os.Bundle;

import com.zenvolio.service.FWController;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.IButtonEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.util.protocol.HexUtil;

import java.io.IOException;

/**
 * <p>Activity that handles the <code>android.nfc.action.TAG_DISCOVERED</code> intent: it reads the ID
 * of a MIFARE Classic tag and throws it as an {@link IButtonEvent}.</p>
 */
public class AndroidNFC extends Activity
{
  private static final Logger LOG = LogManager.createLogger("adapter.implementations.AndroidNFC");
  
  /**
   * Handles the intent that started the activity and closes the activity.
   * 
   * @see Activity#onCreate
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // The activity has no UI. It handles the tag and closes right away.
    handleTag(getIntent());
    finish();
    
    super.onCreate(savedInstanceState);
  }

  /**
   * Handles a new intent delivered to the activity and closes the activity.
   * 
   * @see Activity#onNewIntent
   */
  @Override
  protected void onNewIntent(Intent intent)
  {
    handleTag(intent);
    finish();
    
    super.onNewIntent(intent);
  }

  /**
   * Handles the processing of the <code>Intent</code>. Get the NFC tag that is represented by the <code>Intent</code>
   * and create an {@link IButtonEvent} to throw a tag-read event with the TAG ID.
   */
  private void handleTag(Intent intent)
  {
    if (intent == null)
      return;

    String action = intent.getAction();
        
    if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action))
    {
      Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG); 
      
      if (tag != null)
      {
        LOG.debug("Read tag = " + tag);

        // The result is null for tags that are not MIFARE Classic, so those are ignored.
        MifareClassic mfClassic = MifareClassic.get(tag);
        
        if (mfClassic != null)
        {
          try
          {
            mfClassic.connect();
  
            int sectorNumberInt = 0;
  
            // Only sector 0 is read, after authenticating with key A set to
            // MifareClassic.KEY_DEFAULT.
            if (mfClassic.authenticateSectorWithKeyA(sectorNumberInt, MifareClassic.KEY_DEFAULT))
            {
              byte[] content = mfClassic.readBlock(mfClassic.sectorToBlock(sectorNumberInt));
                  
              // The first four bytes are reversed. For example, bytes 12 34 56 78 give the id
              // "78563412".
              byte[] tagIdBytes = new byte[] {content[3], content[2], content[1], content[0]};
              String tagId = HexUtil.toHex(tagIdBytes).toUpperCase();
              // The id is padded to 12 hex characters, giving "000078563412" in that example.
              String buttonId = "0000" + tagId;
  
              LOG.debug("Read tag id = " + tagId + " ; throwing iButton event : " + buttonId);
  
              EventService events = FWController.getInstance().getEventService();
              // Without an event service the tag read is dropped.
              if (events != null)
                events.postEvent(3, new IButtonEvent(buttonId, 1));
            }
            else
              LOG.warn("Authentication failed");
            
            // The tag is closed even when authentication fails.
            mfClassic.close();
          }
          catch (IOException e)
          {
            LOG.error(e.getMessage(), e);
            
            try
            {
              mfClassic.close();
            }
            catch (IOException e1)
            {}
          }
        }
      }
    }
  }
}

// Stand-in for the terminal's NFC reader with a MIFARE Classic 1K card held to it (Android's NFC
// service and a card, not available here). The card answers the tag service's calls: key
// A authentication of a sector (a factory-new card: the default key in every sector), reading a
// block of the authenticated sector. Its block 0 holds the UID, BCC, SAK and ATQA, as the maker
// writes it.
// Holding the card to the reader dispatches it as Android's NFC service does: a TAG_DISCOVERED
// intent with the tag and its id, resolved through the package manager and started.
package nfc.reader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.nfc.INfcTag;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.lang.reflect.Proxy;
import java.util.Arrays;

public class MifareCard {

    private static final byte[] KEY_DEFAULT = {-1, -1, -1, -1, -1, -1};

    private final byte[] uid;
    private final byte[][] blocks = new byte[64][16];
    private int authenticatedSector = -1;

    /** A factory-new card (default keys) with the given 4-byte UID. */
    public MifareCard(byte[] uid) {
        this.uid = uid.clone();
        System.arraycopy(uid, 0, blocks[0], 0, 4);
        blocks[0][4] = (byte) (uid[0] ^ uid[1] ^ uid[2] ^ uid[3]);
        blocks[0][5] = 0x08;
        blocks[0][6] = 0x04;
    }

    /**
     * Holds the card to the reader: starts the activity that the package manager resolves for the
     * TAG_DISCOVERED intent, if any.
     */
    public void tap(Context context) {
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[] {INfcTag.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isTagUpToDate": return true;
                        case "transceive": return transceive((byte[]) args[1]);
                        default: throw new UnsupportedOperationException(method.getName());
                    }
                });
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", blocks[0][5]);
        nfcA.putByteArray("atqa", Arrays.copyOfRange(blocks[0], 6, 8));
        Tag tag = new Tag(uid, new int[] {TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC},
                new Bundle[] {nfcA, new Bundle()}, 1, 1, service);
        // Robolectric's BasicTagTechnology connects without the tag service, which would mark the
        // technology connected on the tag: the card is marked so here.
        tag.setConnectedTechnology(TagTechnology.MIFARE_CLASSIC);
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, uid);
        ResolveInfo target = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (target != null) {
            context.startActivity(intent.setClassName(target.activityInfo.packageName, target.activityInfo.name)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** MIFARE Classic commands: 0x60 authenticate with key A (block, UID, key), 0x30 read (block). */
    private TransceiveResult transceive(byte[] cmd) {
        int block = cmd[1] & 0xFF;
        if (cmd[0] == 0x60 && cmd.length == 12 && Arrays.equals(Arrays.copyOfRange(cmd, 2, 6), uid)
                && Arrays.equals(Arrays.copyOfRange(cmd, 6, 12), KEY_DEFAULT)) {
            authenticatedSector = block / 4;
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, new byte[0]);
        }
        if (cmd[0] == 0x30 && authenticatedSector == block / 4) {
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, blocks[block].clone());
        }
        authenticatedSector = -1;
        return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
    }
}

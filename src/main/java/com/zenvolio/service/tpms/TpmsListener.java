/*
 * Callback that receives the TPMS reading array; the array is null when readings are cleared.
 */
package com.zenvolio.service.tpms;

import com.zenvolio.service.model.tpms.TpmsData;

public interface TpmsListener {
    void onTpmsDataChanged(TpmsData[] newData);
}

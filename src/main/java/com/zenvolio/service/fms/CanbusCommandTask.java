package com.zenvolio.service.fms;

import com.zenvolio.service.event.types.CanbusCommandEvent;
import com.zenvolio.service.util.android.AndroidUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class CanbusCommandTask implements Runnable {

	final FmsService manager;
	final CanbusCommandEvent event;

	CanbusCommandTask(FmsService manager, CanbusCommandEvent event) {
		this.manager = manager;
		this.event = event;
	}

	public void run() {
		try {
			// Waits 10 s before touching persistence. An interrupt only ends the wait early.
			Thread.sleep(10000);
		} catch (final InterruptedException e) {
		}
		
		for (final Iterator iter = event.getDeletePersistentData().entrySet().iterator(); iter.hasNext();) {
			final Map.Entry entry = (Map.Entry) iter.next();
			final List names = (List) entry.getValue();
			for (int i = 0; i < names.size(); i++) {
				// Names under the FmsService class name are deleted. For any other key, the key
				// and each name are passed to deleteFromService.
				if (FmsService.class.getName().equals(entry.getKey()))
					manager.persistService.delete((String) names.get(i));
				else
					manager.persistService.deleteFromService((String) entry.getKey(), (String) names.get(i));
			}
		}
		
		// The reboot happens only after every delete has run.
		if (event.isRebootNeededAfterPersistencyDelete()) {
			FmsService.LOG.warn("System needs to reboot after canbus command was executed");
			AndroidUtil.reboot(0);
		}

	}
}

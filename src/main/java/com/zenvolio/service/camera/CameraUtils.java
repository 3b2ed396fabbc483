package com.zenvolio.service.camera;

import java.util.Vector;

public class CameraUtils {

	/**
	 * Camera ids for the set bits in ascending order; e.g. mask 13 gives [1, 4, 8].
	 */
	public static Vector getCamerasFromMask(int mask) {

		Vector cameras = new Vector();

		if ((mask & 1) == 1) {
			cameras.add(1);
		}

		if ((mask & 2) == 2) {
			cameras.add(2);
		}

		if ((mask & 4) == 4) {
			cameras.add(4);
		}

		if ((mask & 8) == 8) {
			cameras.add(8);
		}

		if ((mask & 16) == 16) {
			cameras.add(16);
		}

		return cameras;
	}

}

/*
 * Orders cameras by ascending rank for sorting the shown overlay list.
 */
package com.zenvolio.service.camera;

import java.util.Comparator;

class RankComparator implements Comparator {
	final CameraService cameraService;

	RankComparator(CameraService cameraService) {
		this.cameraService = cameraService;
	}

	public int compare(Object obj1, Object obj2) {

		Camera camera1 = (Camera) obj1;
		Camera camera2 = (Camera) obj2;

		int rank1 = camera1.getRank();
		int rank2 = camera2.getRank();

		// Ranks 1 and 3 give -2, so the rank 1 camera comes first; equal ranks keep their order
		// because Collections.sort is stable.
		return rank1 - rank2; // Ascending rank order
	}
}

/*
 * Declares an empty package-private class with no members.
 */
package com.zenvolio.service.tyresafety;

class TyreSafetyHolder {
	
}

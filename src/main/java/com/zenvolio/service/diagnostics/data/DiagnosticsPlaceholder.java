/*
 * Empty package-private class with no fields or methods.
 */
package com.zenvolio.service.diagnostics.data;

class DiagnosticsPlaceholder {
}

/*
 * Marker interface for provider delete methods; it declares no operations.
 */
package com.soltevo.android.providers.methods;

public interface IDeleteMethod {
}

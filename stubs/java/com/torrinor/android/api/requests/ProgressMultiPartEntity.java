// A stand-in for Copy's SDK upload body, for running under Robolectric: only its progress
// callback is used.
package com.torrinor.android.api.requests;

public class ProgressMultiPartEntity {

    public interface IProgressListener {
        void transferred(long written, long total);
    }
}

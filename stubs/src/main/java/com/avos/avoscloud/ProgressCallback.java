/* Stand-in for LeanCloud's ProgressCallback (part of the LeanCloud IM stand-in): told the upload progress of a
 * file, in percent, on the main looper. */
package com.avos.avoscloud;

public abstract class ProgressCallback {
    public abstract void done(Integer percentDone);
}

// Stand-in for Fabric's AsyncTask, written for this project; not the vendor's code. It hands on to android.os.AsyncTask.
package io.fabric.sdk.android.services.concurrency;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}

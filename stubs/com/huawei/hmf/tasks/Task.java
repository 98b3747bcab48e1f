// Stand-in for Huawei HMS tasks (com.huawei.hmf.tasks, not served): the result of an asynchronous HMS call, as
// app/location/HmsLocationManager.kt uses it. A listener added to a task that has already completed
// runs at once on the caller's thread; otherwise it runs on the thread that completes the task.
package com.huawei.hmf.tasks;

public abstract class Task<TResult> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    /** The result of a successful task; throws if the task failed or has not completed. */
    public abstract TResult getResult();

    /** The failure of a failed task, or null. */
    public abstract Exception getException();

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}

// Stand-in for Huawei HMS tasks (com.huawei.hmf.tasks, not served): told when a Task completes either way.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}

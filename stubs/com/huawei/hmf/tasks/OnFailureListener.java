// Stand-in for Huawei HMS tasks (com.huawei.hmf.tasks, not served): told the exception of a failed Task.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}

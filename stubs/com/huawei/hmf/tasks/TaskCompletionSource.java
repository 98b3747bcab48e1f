// Stand-in for Huawei HMS tasks (com.huawei.hmf.tasks, not served): the producer side of a Task, used by the
// other HMS stand-ins to complete the tasks they hand out.
package com.huawei.hmf.tasks;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<TResult> {

    private final SourceTask<TResult> task = new SourceTask<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    public void setException(Exception exception) {
        if (exception == null) throw new NullPointerException("exception");
        task.complete(null, exception);
    }

    private static final class SourceTask<TResult> extends Task<TResult> {
        private final Object lock = new Object();
        private boolean complete;
        private TResult result;
        private Exception exception;
        private final List<Runnable> pending = new ArrayList<>();

        void complete(TResult result, Exception exception) {
            List<Runnable> toRun;
            synchronized (lock) {
                if (complete) throw new IllegalStateException("Task is already complete");
                this.complete = true;
                this.result = result;
                this.exception = exception;
                toRun = new ArrayList<>(pending);
                pending.clear();
            }
            for (Runnable r : toRun) r.run();
        }

        /**
         * An action runs right away on whichever thread completes the task or registers the
         * listener, whereas the HMS Task runs listeners added without an executor on the main
         * thread.
         */
        private void whenComplete(Runnable action) {
            synchronized (lock) {
                if (!complete) {
                    pending.add(action);
                    return;
                }
            }
            action.run();
        }

        @Override
        public boolean isComplete() {
            synchronized (lock) {
                return complete;
            }
        }

        @Override
        public boolean isSuccessful() {
            synchronized (lock) {
                return complete && exception == null;
            }
        }

        @Override
        public TResult getResult() {
            synchronized (lock) {
                if (!complete) throw new IllegalStateException("Task is not yet complete");
                if (exception != null) throw new RuntimeException(exception);
                return result;
            }
        }

        @Override
        public Exception getException() {
            synchronized (lock) {
                return exception;
            }
        }

        @Override
        public Task<TResult> addOnSuccessListener(final OnSuccessListener<TResult> listener) {
            whenComplete(() -> {
                if (exception == null) listener.onSuccess(result);
            });
            return this;
        }

        @Override
        public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
            whenComplete(() -> {
                if (exception != null) listener.onFailure(exception);
            });
            return this;
        }

        @Override
        public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
            whenComplete(() -> listener.onComplete(this));
            return this;
        }
    }
}

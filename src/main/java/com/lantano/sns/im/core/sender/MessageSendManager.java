/*
 * Runs message send and resend jobs one at a time on a single daemon worker thread. send and
 * resend wrap their arguments in a Runnable, restart the worker if shunDown had been called, and
 * offer the job to a bounded queue. The worker takes jobs with take() and runs them in arrival
 * order. Its loop exits when done is set or when executeThread no longer refers to the running
 * thread, so a replaced worker stops after its current job. getInstance builds and starts the
 * single instance lazily, and shunDown clears it.
 */
package com.lantano.sns.im.core.sender;

import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.YYMessageContent;
import com.lantano.sns.im.listener.YYIMCallBack;
import com.lantano.sns.im.log.YYIMLogger;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * 消息进程管理
 *
 */
public class MessageSendManager {

    public static final String TAG = MessageSendManager.class.getSimpleName();

    /**
     * Capacity of the job queue; once 100 jobs are waiting, addRunnable rejects further ones.
     */
    public static final int MAX_UPLOAD_SIZE = 100;

    private static MessageSendManager instance;

    /**
     * Callers offer into this queue and the worker takes from it; offer never blocks, so a full
     * queue drops the job instead of stalling the caller.
     */
    private ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(MAX_UPLOAD_SIZE);

    /**
     * volatile so the worker sees a shunDown made on another thread at its next loop check.
     */
    private volatile boolean done = false;

    private volatile Thread executeThread;

    private MessageSendManager() {
        // Each worker passes itself to executeUpload so the loop can tell whether it is still the
        // current worker; the thread is only created here and getInstance starts it.
        executeThread = new Thread(MessageSendManager.class.getSimpleName()) {
            @Override
            public void run() {
                executeUpload(this);
            }
        };
        executeThread.setDaemon(true);
    }

    public static MessageSendManager getInstance() {
        if (instance == null) {
            instance = new MessageSendManager();
            instance.startUp();
        }
        return instance;
    }

    /**
     * Restarts the worker when done is true. If the queue is full, the job is dropped with only a
     * log line and back is not called from here.
     */
    public void send(String chatGroupId, YYMessageContent content, String chatType, YYIMCallBack back) {
        if (isShunDown()) {
            startUp();
        }
        addRunnable(new MessageSend(chatGroupId, content, chatType, back));
    }

    public void resend(YYMessage message) {
        if (isShunDown()) {
            startUp();
        }
        addRunnable(new MessageResend(message));
    }


    /**
     * Returns false and logs when the queue already holds MAX_UPLOAD_SIZE jobs; that job is then
     * never run.
     */
    public boolean addRunnable(Runnable runnable) {
        if (!queue.offer(runnable)) {
            YYIMLogger.d(TAG, "消息到达最大限制数量" + MAX_UPLOAD_SIZE);
            return false;
        }
        return true;
    }

    /**
     * 消息处理线程
     * 1.所有消息顺序发送
     */
    private class MessageSend implements Runnable {

        private final String chatGroupId;

        private final YYMessageContent content;

        private final String chatType;

        private final YYIMCallBack ymCallBack;

        public MessageSend(String chatGroupId, YYMessageContent content, String chatType, YYIMCallBack ymCallBack) {
            this.chatGroupId = chatGroupId;
            this.content = content;
            this.chatType = chatType;
            this.ymCallBack = ymCallBack;
        }

        @Override
        public void run() {
            // Picks a sender by the content's type. Each run builds a new sender object, so no
            // sender state carries over between messages.
            MessageSenderFactory.createMessageSender(content.getType()).send(chatGroupId, content, chatType, ymCallBack);
        }
    }

    /**
     * 消息重新处理线程
     */
    private class MessageResend implements Runnable {

        private final YYMessage yyMessage;

        public MessageResend(YYMessage yyMessage) {
            this.yyMessage = yyMessage;
        }

        @Override
        public void run() {
            // Same dispatch as MessageSend, but keyed on the stored message's type and routed
            // through resend, which skips the build step.
            MessageSenderFactory.createMessageSender(yyMessage.getType()).resend(yyMessage);
        }
    }


    /**
     * Clearing instance makes the next getInstance build a new manager and thread. A worker
     * blocked in take() is interrupted so it stops without taking another task.
     */
    public void shunDown() {
        done = true;
        instance = null;
        executeThread.interrupt();
    }

    public boolean isShunDown() {
        return done;
    }

    public void startUp() {
        // Resetting done before the thread is started lets the new worker's loop run.
        done = false;
        // A Thread object can be started only once, so an already started thread is replaced by a
        // fresh one; a thread still in NEW state is reused.
        if (executeThread.getState() != Thread.State.NEW) {
            executeThread = new Thread(MessageSendManager.class.getSimpleName()) {
                @Override
                public void run() {
                    executeUpload(this);
                }
            };
            executeThread.setDaemon(true);
        }
        executeThread.start();
    }

    private void executeUpload(Thread thread) {
        Runnable runnable;
        // Example: after startUp replaces the thread, an old worker still running a job finishes
        // it, then sees executeThread != thread and exits, leaving the queue to the new worker.
        while (!done && executeThread == thread) {
            runnable = nextUpload();
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * Returns null when done is already set or when take() is interrupted; executeUpload skips the
     * null and re-checks its loop condition.
     */
    private Runnable nextUpload() {
        if (done) {
            return null;
        }
        Runnable runnable = null;
        try {
            runnable = queue.take();
        } catch (InterruptedException e) {
            YYIMLogger.d(TAG, e);
        }
        return runnable;
    }

}

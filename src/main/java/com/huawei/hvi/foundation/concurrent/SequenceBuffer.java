package com.huawei.hvi.foundation.concurrent;

import android.os.Message;

import com.huawei.hvi.foundation.utils.log.Log;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A buffer class, with producers and one consumer, supporting sorted consumption. Products are
 * queued in order; the consumer is notified of the head product on the consumer worker thread and
 * calls {@code consumeComplete(ProductType)} to move on to the next product. If no worker thread
 * name is given, the default internal worker thread is used.
 */
public final class SequenceBuffer<ProductType> {

    private static final String TAG = "SequenceBuffer";

    /**
     * All three codes are handled by InnerProcessor on the consumer worker. Each message carries
     * its buffer, so one processor can serve many buffers that share a worker.
     */
    private static final int DELAY_PRODUCE_MSG = 9526;

    private static final int NOTIFY_CONSUMER_MSG = 9527;

    private static final int CONSUME_COMPLETE_MSG = 9528;

    /**
     * Allocated once when the class loads and shared by every buffer built without a worker name.
     * clear() never releases it.
     */
    private static final WorkerThread DEFAULT_WORKER =
            WorkerThreadFactory.allocWorker("default-consumer-worker");

    /**
     * Guards coreBuffer only. Message sends and consumer callbacks happen outside this lock.
     */
    private final Object lock = new Object();

    private final Queue<ProductType> coreBuffer = new LinkedList<>();

    private final WorkerThread consumerWorker;

    private final String consumerWorkerName;

    private IConsumer registeredConsumer;

    static {
        DEFAULT_WORKER.setMessageProcessor(new InnerProcessor());
    }

    /**
     * Initialize buffer and set worker thread name
     *
     * @param workerThreadName worker thread name, can be {@code null} to use default worker
     */
    public SequenceBuffer(String workerThreadName) {
        if (workerThreadName == null) {
            consumerWorker = DEFAULT_WORKER;
            consumerWorkerName = null;
            Log.i(TAG, "use default consumer thread");
        } else {
            String workerName = "consumer-worker-" + workerThreadName;
            WorkerThread worker = WorkerThreadFactory.allocWorker(workerName);
            consumerWorker = worker;
            consumerWorkerName = workerName;
            // Named workers may be shared by buffers with the same name, so a processor is
            // installed only if none is set. InnerProcessor keeps no state, so any instance works
            // for every buffer.
            if (!worker.isSetMessageProcessor()) {
                worker.setMessageProcessor(new InnerProcessor());
            }
            Log.i(TAG, "use special consumer thread:" + workerName);
        }
    }

    /**
     * Initialize buffer, use default worker
     */
    public SequenceBuffer() {
        this(null);
    }

    /**
     * Releases the special consumer worker when the buffer is no longer needed; the default worker
     * is kept
     */
    public void clear() {
        if (consumerWorkerName == null) {
            Log.i(TAG, "default no need clear");
            return;
        }
        Log.i(TAG, "clear worker:" + consumerWorkerName);
        WorkerThreadFactory.releaseWorker(consumerWorkerName);
    }

    /**
     * Register the consumer.
     *
     * @param consumer consumer object
     */
    public void registerConsumer(IConsumer consumer) {
        this.registeredConsumer = consumer;
    }

    /**
     * Put a product at the end of the buffer
     *
     * @param product product object, can not be null
     */
    public void produce(ProductType product) {
        produceInner(product);
    }

    /**
     * Put a product object at the end of the buffer, but it will take effect after the
     * delay time relative to the current time
     *
     * @param product     to produce
     * @param delayMillis delayed time in milliseconds
     */
    public void produceDelayed(ProductType product, long delayMillis) {
        // The product is added only when the message is handled on the worker. Until then it is
        // not in the buffer, and its place in the queue depends on when it arrives, not when this
        // was called.
        Message msg = obtainMessage(product, DELAY_PRODUCE_MSG);
        consumerWorker.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Consumer complete current product consuming, notify the buffer schedule the next product
     *
     * @param completeProduct product which has complete the consuming
     */
    public void consumeComplete(ProductType completeProduct) {
        // Completion is handled on the worker thread, in order with the notifications, so the head
        // is never popped while a notification for it is still pending.
        Message msg = obtainMessage(completeProduct, CONSUME_COMPLETE_MSG);
        consumerWorker.sendMessage(msg);
    }

    /**
     * Obtain a message object carrying this buffer and the product.
     */
    @SuppressWarnings("unchecked")
    private Message obtainMessage(ProductType product, int msgId) {
        Message msg = Message.obtain();
        msg.what = msgId;
        msg.obj = MessageObjWrapper.from(this, product);
        return msg;
    }

    /**
     * Internally add the product at the end of the buffer, notifying the consumer if it is the
     * only product
     */
    @SuppressWarnings("unchecked")
    private void produceInner(Object product) {
        // A null product throws here, before the buffer is changed.
        Log.i(TAG, "put product into buffer:" + product.hashCode());

        boolean needNotify;

        synchronized (lock) {
            coreBuffer.add((ProductType) product);
            // Only the change from empty to one item notifies. Later items wait for
            // consumeComplete of the current head. For example, producing A then B notifies A, and
            // B is notified after consumeComplete(A).
            needNotify = coreBuffer.size() == 1;
        }

        if (needNotify) {
            Message msg = obtainMessage((ProductType) product, NOTIFY_CONSUMER_MSG);
            consumerWorker.sendMessage(msg);
        }
    }

    /**
     * Consumer consumes the product, calls the consumer's callback method to notify the consuming
     * situation
     */
    private void consumeInner(Object product) {
        // The product stays at the head of the buffer. Registering a consumer later does not
        // deliver it again.
        if (registeredConsumer == null) {
            Log.w(TAG, "consumer not set");
            return;
        }

        Log.i(TAG, "begin to consume product: " + product.hashCode());

        // Consume callback outside the synchronization block
        registeredConsumer.productReady(product, this);
    }

    /**
     * Removes the completed product from the head of the queue and notifies the consumer of the
     * next one, if any.
     */
    @SuppressWarnings("unchecked")
    private void nextInner(Object completeProduct) {
        Log.i(TAG, "try to get next product");

        boolean needNotify;

        ProductType nextProduct = null;

        synchronized (lock) {
            Object head = coreBuffer.peek();
            // Compared by identity. Completing any product other than the head is ignored, but a
            // null completion pops the head unconditionally.
            if (completeProduct != null && head != completeProduct) {
                Log.w(TAG, "completed product not match header:" + completeProduct.hashCode());
                return;
            }

            // Polling an empty buffer returns null. This is only logged, and processing continues.
            Object oldHead = coreBuffer.poll();
            if (oldHead == null) {
                Log.w(TAG, "buffer header exception");
            }

            // The new head is read under the lock, so the consumer receives products one at a time
            // in FIFO order.
            needNotify = coreBuffer.size() >= 1;
            if (needNotify) {
                nextProduct = coreBuffer.peek();
            }
        }

        if (needNotify) {
            Message msg = obtainMessage(nextProduct, NOTIFY_CONSUMER_MSG);
            consumerWorker.sendMessage(msg);
        } else {
            Log.i(TAG, "no more product");
        }
    }

    /**
     * Consumer to be notified of the product object
     */
    public interface IConsumer<ProductType> {

        /**
         * Called on the consumer worker when a product is ready to be consumed
         *
         * @param product the product need to be consumed
         * @param buffer  buffer reference object, used to informing the consuming done
         */
        void productReady(ProductType product, SequenceBuffer<ProductType> buffer);
    }

    /**
     * Push message data wrapper class, encapsulating several objects
     */
    private static class MessageObjWrapper {
        SequenceBuffer<?> buffer;

        Object product;

        static MessageObjWrapper from(SequenceBuffer<?> buffer, Object product) {
            MessageObjWrapper wrapper = new MessageObjWrapper();
            wrapper.buffer = buffer;
            wrapper.product = product;
            return wrapper;
        }
    }

    private static class InnerProcessor implements WorkerThread.IMessageProcessor {

        @Override
        public void onMessage(Message msg) {
            // The cast happens before the switch, so a message whose obj is not a
            // MessageObjWrapper throws even when its what code is unknown.
            MessageObjWrapper info = (MessageObjWrapper) msg.obj;

            switch (msg.what) {
                case DELAY_PRODUCE_MSG:
                    info.buffer.produceInner(info.product);
                    break;
                case NOTIFY_CONSUMER_MSG:
                    info.buffer.consumeInner(info.product);
                    break;
                case CONSUME_COMPLETE_MSG:
                    info.buffer.nextInner(info.product);
                    break;
                default:
                    break;
            }
        }

    }
}

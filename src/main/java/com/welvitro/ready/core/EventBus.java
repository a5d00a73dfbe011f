/*
 * Wraps one MBassador bus that the whole application shares for publishing and subscribing to
 * messages. The constructor configures synchronous and asynchronous publication, and every
 * publication error is logged. A custom subscription factory wraps each handler annotated with
 * SwingInvoke, so that its call is moved to the event dispatch thread. post and postAsync differ
 * only in whether the publishing thread waits for the dispatch.
 */
package com.welvitro.ready.core;

import com.welvitro.ready.ui.swinginvoke.SwingInvoke;

import javax.swing.SwingUtilities;

import net.engio.mbassy.bus.MBassador;
import net.engio.mbassy.bus.MessagePublication;
import net.engio.mbassy.bus.config.BusConfiguration;
import net.engio.mbassy.bus.config.Feature;
import net.engio.mbassy.bus.error.MessageBusException;
import net.engio.mbassy.dispatch.HandlerInvocation;
import net.engio.mbassy.dispatch.IHandlerInvocation;
import net.engio.mbassy.subscription.SubscriptionContext;
import net.engio.mbassy.subscription.SubscriptionFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application-wide message bus. Listeners mark their methods with
 * {@link net.engio.mbassy.listener.Handler}; handlers also marked {@link SwingInvoke} run on the
 * event dispatch thread.
 */
public class EventBus {
    private static final Logger log = LoggerFactory.getLogger(EventBus.class);
    /**
     * Created eagerly when the class loads; the constructor is private, so this is the only bus.
     */
    private static final EventBus INSTANCE = new EventBus();

    private final MBassador<Object> bus;

    private EventBus() {
        BusConfiguration configuration = new BusConfiguration();
        // Plugging in the custom factory here is what lets SwingInvoke handlers be detected as
        // each listener is subscribed.
        configuration.addFeature(Feature.SyncPubSub.Default().setSubscriptionFactory(new SwingAwareSubscriptionFactory()));
        // The asynchronous features supply the executors that publishAsync and asynchronous
        // handlers need.
        configuration.addFeature(Feature.AsynchronousHandlerInvocation.Default());
        configuration.addFeature(Feature.AsynchronousMessageDispatch.Default());
        // A handler's exception is logged with its cause instead of reaching the publisher.
        configuration.addPublicationErrorHandler(error -> log.error(error.toString(), error.getCause()));
        bus = new MBassador<>(configuration);
    }

    public static EventBus getEventBus() {
        return INSTANCE;
    }

    public void register(Object listener) {
        bus.subscribe(listener);
    }

    public void unregister(Object listener) {
        bus.unsubscribe(listener);
    }

    public void post(Object message) {
        // Dispatch happens on the caller's thread, but a SwingInvoke handler called off the event
        // dispatch thread is only queued, so it may run after post returns.
        bus.publish(message);
    }

    public void postAsync(Object message) {
        bus.publishAsync(message);
    }

    private static class SwingAwareSubscriptionFactory extends SubscriptionFactory {
        @Override
        protected IHandlerInvocation createBaseHandlerInvocation(SubscriptionContext context) throws MessageBusException {
            IHandlerInvocation invocation = super.createBaseHandlerInvocation(context);
            // The annotation is looked up on the handler method itself; handlers without it keep
            // the plain invocation.
            if (context.getHandler().getMethod().isAnnotationPresent(SwingInvoke.class)) {
                return new SwingHandlerInvocation(context, invocation);
            }
            return invocation;
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static class SwingHandlerInvocation extends HandlerInvocation {
        private final IHandlerInvocation delegate;

        SwingHandlerInvocation(SubscriptionContext context, IHandlerInvocation delegate) {
            super(context);
            this.delegate = delegate;
        }

        @Override
        public void invoke(Object listener, Object message, MessagePublication publication) {
            // On the event dispatch thread the handler runs at once; from any other thread it is
            // queued with invokeLater and runs later, in posting order.
            if (SwingUtilities.isEventDispatchThread()) {
                delegate.invoke(listener, message, publication);
            } else {
                SwingUtilities.invokeLater(() -> delegate.invoke(listener, message, publication));
            }
        }
    }
}

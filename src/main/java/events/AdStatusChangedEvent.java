package events;

/**
 * Posted on EventBus when the ad-free purchase changes, so screens showing ads choose again.
 */
public class AdStatusChangedEvent {
}

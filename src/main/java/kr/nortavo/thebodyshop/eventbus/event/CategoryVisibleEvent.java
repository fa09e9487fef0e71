package kr.nortavo.thebodyshop.eventbus.event;

/**
 * MainCategory Show/Hide
 */
public class CategoryVisibleEvent {
}

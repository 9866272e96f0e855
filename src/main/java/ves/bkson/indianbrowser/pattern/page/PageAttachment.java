package ves.bkson.indianbrowser.pattern.page;

/**
 * Something attached to a tab's page. TabView only holds it.
 */
public interface PageAttachment {
}

package quan.ming.du.util

/**
 * Posted on EventBus to close the open VIP dialogs; carries no fields.
 */
class DialogDismissEvent

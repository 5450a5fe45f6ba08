package com.talbemex.dms.resolver;

/**
 * Defines message codes used for communication between different parts of the
 * system
 */
final class MessageID {
	/**
	 * <code>resolverthreadhandler_resolve_message</code> - has
	 * the unique message 'code'(id) for the resolver thread and
	 * indicates(to the resolver thread) that a resolve needs to be
	 * requested/answered. <b>This value is being generated here</b>.
	 * <p>
	 * <b>IMPORTANT</b> - use <code>ResolverEvent</code> objects - in the form
	 * of the <code>msg.arg1</code> - when sending a message using this one
	 * (since this is where the resolve
	 * parameters will be stored(the resolver thread will limit access to the
	 * <code>msg.arg1</code> thread waiting for any modifications by other
	 * thread(s)).
	 * </p>
	 */
	static int resolverthreadhandler_resolve_message = 1;
	/**
	 * <code>resolverthreadhandler_exit_thread_message</code> - has
	 * the unique message 'code'(id) for the resolver thread and indicates(to
	 * the resolver thread) that the thread needs to stop. <b>This value is
	 * being generated here</b>.
	 */
	static int resolverthreadhandler_exit_thread_message = 2;
	/**
	 * <code>resolverthreadhandler_ghost_resolve_message</code> - has
	 * the unique message 'code'(id) for the resolver thread and
	 * indicates(to the resolver thread) that a ghost resolve needs to be
	 * requested/answered(dismissed). <b>This value is being generated
	 * here</b>.
	 * <p>
	 * <b>IMPORTANT</b> - use <code>ResolverEvent</code> objects - in the form
	 * of the <code>msg.arg1</code> - when sending a message using this one
	 * (since this is where the resolve
	 * parameters will be stored(the resolver thread will limit access to the
	 * <code>msg.arg1</code> thread waiting for any modifications by other
	 * thread(s)).
	 * </p>
	 */
	static int resolverthreadhandler_ghost_resolve_message = 4;
	/**
	 * <code>resolverservice_handler_payloadresolved_message</code> -
	 * has the unique message 'code'(id) for the resolver service and indicates
	 * to the resolver service that the resolve
	 * parameters are ready in the message passed to it. <b>This value is being
	 * generated here</b>.
	 * <p>
	 * <b>IMPORTANT</b> - use <code>ResolverEvent</code> objects - in the form
	 * of the <code>msg.arg1</code> - when sending a message using this one
	 * (since this is where the resolve
	 * parameters will be stored(the resolver thread will limit access to the
	 * <code>msg.arg1</code> thread waiting for any modifications by other
	 * thread(s)).
	 * </p>
	 */
	static int resolverservice_handler_payloadresolved_message = 3;

	/**
	 * <code>resolverthreadhandler_reportaction_message</code> - has
	 * the unique message 'code'(id) for the resolver thread and indicates(to
	 * the resolver thread) that a reportAction needs to be
	 * requested/answered. <b>This value is being generated here</b>.
	 */
	static int resolverthreadhandler_reportaction_message = 5;
	/**
	 * <code>resolverthreadhandler_templateprogress_message</code> -
	 * has the unique message 'code'(id) for the resolver thread and indicates
	 * to the resolver thread that a template has been resolved/retrieved. <b>This value is
	 * being generated here</b>.
	 */
	static int resolverthreadhandler_templateprogress_message = 6;
	/**
	 * <code>resolverthreadhandler_templatedl_error_message</code> -
	 * has the unique message 'code'(id) for the resolver thread and indicates
	 * to the resolver thread that there was an error while retrieving a template.  <b>This value is
	 * being generated here</b>.
	 */
	static int resolverthreadhandler_templatedl_error_message = 7;
	/**
	 * <code>templatetoolshandler_got_template_message</code> -
	 * has the unique message 'code'(id) for the template tools service and indicates
	 * to the template tools service that a template has been resolved/retrieved.  <b>This value is
	 * being generated here</b>.
	 */
	static int templatetoolshandler_got_template_message = 8;
	/**
	 * <code>reportAction_success</code> - a reportAction request was
	 * sent to the server and it responded with OK telling us that it has
	 * received the reportAction. <b>This value is being generated here</b>.
	 */
	static int reportAction_success = 9;
	/**
	 * <code>reportAction_failed</code> - a reportAction request was
	 * sent to the server and it did not succeed. <b>This value is being
	 * generated here</b>.
	 */
	static int reportAction_failed = 10;
	/**
	 * <code>resolverthreadhandler_shutdown_requested</code> - ResolverThread
	 * has shut down. <b>This value is being generated here</b>.
	 */
	static int resolverthreadhandler_shutdown_requested = 11;
}

/*
 * Trims a captured stack to the frames between the recording machinery and the JUnit test runner.
 */
package de.obmerex.edobs.flipbook.filter;

import de.obmerex.coobra.Change;
import de.obmerex.coobra.Repository;

public class StackTraceFilterStrategyImpl implements StackTraceFilterStrategy {

	@Override
	public StackTraceElement[] filter(Change change,
			Repository.RepositoryListener.EventType type, StackTraceElement[] stacktrace) {
		int index = 0;
		int startIndex = 0;
		int endIndex = stacktrace.length;
		for (StackTraceElement element : stacktrace) {
			String clsName = element.getClassName();
			// skip frames of the recording framework and the test base class
			if (startIndex == 0 && index != 0) {
				// Index 0 is never chosen. The first later frame outside these classes becomes the
				// start, and if none qualifies the copy starts at 0.
				if (!clsName.startsWith("de.obmerex.coobra.")
						&& !clsName.equals("java.beans.PropertyChangeSupport")
						&& !clsName.startsWith("de.upb.tools.fca.FProp") &&
						!clsName.equals("de.obmerex.edobs.flipbook.test.FlipbookTestCase")) {
					startIndex = index;
				}
			}
			if ("junit.framework.TestCase".equals(clsName)
					&& "runTest".equals(element.getMethodName())) {
				// Drops runTest and the four frames above it. For example, runTest at index 10
				// gives endIndex 6, so frames 6 to 10 are cut.
				endIndex = index - 4;
				break;
			}
			index++;
		}
		StackTraceElement[] filteredTrace = new StackTraceElement[endIndex
				- startIndex];
		System.arraycopy(stacktrace, startIndex, filteredTrace, 0,
				endIndex - startIndex);
		return filteredTrace;
	}

}

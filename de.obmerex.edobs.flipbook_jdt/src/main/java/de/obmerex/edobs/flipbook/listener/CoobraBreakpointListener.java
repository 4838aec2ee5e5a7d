/*
 * Suspends a flipbook-launched debuggee at a chosen CoObRA change and carries the layout of a
 * cache diagram over to the repository being recorded. breakpointHit filters hits by breakpoint,
 * launch type and change kind, and counts non-MANAGE changes down through changeCount until the
 * selected one arrives. It then takes the repository from the top frame's this and unregisters
 * itself. It queues UI work that maps each displayed cache object to its counterpart by swapping
 * the identifier prefix, and copies the location and name across. Finally the UI task deletes the
 * breakpoint and issues a step-return from the frame called by the first frame whose source ends
 * in .ctr.
 */
package de.obmerex.edobs.flipbook.listener;

import de.obmerex.coobra.identifiers.ID;
import de.obmerex.coobra.identifiers.IdentifierModule;
import de.obmerex.edobs.Dobs;
import de.obmerex.edobs.EDobsPlugin;
import de.obmerex.edobs.flipbook.FlipbookJDTActivator;
import de.obmerex.edobs.launcher.AbstractEDobsJavaBreakpointListener;
import de.obmerex.edobs.model.DobsDiagram;
import de.obmerex.edobs.model.DobsJavaObject;
import de.obmerex.edobs.model.DobsObject;
import de.obmerex.edobs.model.cache.DobsCacheDiagramModel;

import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.commands.IStepReturnHandler;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.internal.core.commands.DebugCommandRequest;
import org.eclipse.jdt.debug.core.IJavaBreakpoint;
import org.eclipse.jdt.debug.core.IJavaBreakpointListener;
import org.eclipse.jdt.debug.core.IJavaObject;
import org.eclipse.jdt.debug.core.IJavaStackFrame;
import org.eclipse.jdt.debug.core.IJavaThread;
import org.eclipse.jdt.debug.core.JDIDebugModel;

/**
 * Breakpoint listener used in CoObRA-based flipbook animation.
 */
public class CoobraBreakpointListener extends AbstractEDobsJavaBreakpointListener  {

	private DobsDiagram cacheDiagram; // the cache diagram whose displayed objects are transferred
	
	/**
	 * Number of non-MANAGE changes still to let pass; it is decremented on each one and the thread
	 * suspends when it was 0, so a value of 2 skips two changes and stops at the third.
	 */
	private int changeCount; // counter used to know, when we need to suspend
	
	
	public CoobraBreakpointListener(DobsDiagram cacheDiagram, int changecount) {
		this.cacheDiagram = cacheDiagram;
		this.changeCount = changecount;
	}
	
	
	@Override
	public int breakpointHit(IJavaThread thread, IJavaBreakpoint breakpoint) {
		if (getBreakpoint().equals(breakpoint)) {
			try {
				// check if we are called from within a flipbook launch:
				String launchConfigKind = thread.getLaunch().getLaunchConfiguration().getType().getIdentifier();
				if (!"de.obmerex.edobs.flipbook.launcher.FlipbookLaunchDelegate".equals(launchConfigKind)) {
					return IJavaBreakpointListener.DONT_SUSPEND;
				}
				
				IValue changeValue = FlipbookBreakpointListener.getLocalVariable(thread.getTopStackFrame().getVariables(), "change").getValue();
				String classname = changeValue.getReferenceTypeName();				
				
				// Only values whose runtime type name contains Change are treated as changes;
				// anything else passes without being counted.
				if (!classname.contains("Change"))
					return IJavaBreakpointListener.DONT_SUSPEND; // the value is not a change							
				
				IValue kindValue = FlipbookBreakpointListener.getLocalVariable(changeValue.getVariables(), "kind").getValue();
				// Reads change.kind.name; the debug value's string form keeps the surrounding
				// quotes, hence the quoted literal below.
				String kindName = FlipbookBreakpointListener.getLocalVariable(kindValue.getVariables(), "name").getValue().toString();
				
				// ignore MANAGE changes				
				if ("\"MANAGE\"".equals(kindName))
					return IJavaBreakpointListener.DONT_SUSPEND;
				
				if (changeCount-- != 0)
					return IJavaBreakpointListener.DONT_SUSPEND;
				
				// find the frame just above the first frame whose source name ends with ".ctr"
				IStackFrame myframe = null;
				IStackFrame lastframe = null;
				// Frames come top first, so lastframe is the frame called by the .ctr frame; if
				// the top frame is already .ctr or none matches, myframe stays null and no
				// step-return is issued.
				for (IStackFrame frame : thread.getStackFrames()) {
					if (((IJavaStackFrame)frame).getSourceName().endsWith(".ctr")) {
						myframe = lastframe;
						break;
					}
					lastframe = frame;
				}
				
				final IStackFrame frame = myframe;
				final IJavaObject repository = ((IJavaStackFrame)thread.getTopStackFrame()).getThis();
					
				// Unregistering here stops later hits from running the count and the transfer
				// again.
				JDIDebugModel.removeJavaBreakpointListener(this);
				
				EDobsPlugin.getStandardDisplay().asyncExec(new Runnable() {	

					@Override
					public void run() {
						// transfer location and name of the displayed cache objects to the objects of the browsed repository
						DobsObject dobsRepObject = Dobs.get().browseObject(repository).iterator().next();
						dobsRepObject.setDisplayed(false);
						DobsDiagram diag = dobsRepObject.getDobsDiagram();
						FlipbookJDTActivator.RepositoryInfo info = new FlipbookJDTActivator.RepositoryInfo(repository, diag, false);
						String newPrefix = info.getPrefix();
						
						IdentifierModule im = ((DobsCacheDiagramModel)cacheDiagram.getContext()).getRepository().getIdentifierModule();
						// Cache identifiers start with the old prefix; with a prefix length of 3,
						// an id xyz42 is looked up as newPrefix + 42.
						int oldPrefixLength = im.getCurrentPrefix().length();
						
						for (Iterator iter = cacheDiagram.iteratorOfDisObjects(); iter.hasNext();) {
							Object obj = iter.next();
							if (obj instanceof DobsJavaObject) {
								DobsJavaObject dobsObject = (DobsJavaObject)obj;
								if (dobsObject.isDisplayed()) {
									ID id = im.getID(dobsObject);
									if (id != null) {
										Object newObj = info.getObject(newPrefix + id.toString().substring(oldPrefixLength));
										if (newObj != null) {
											DobsObject newDobsObject = Dobs.get().browseObject(newObj).iterator().next();
											newDobsObject.setLocation(dobsObject.getLocation());
											newDobsObject.setName(dobsObject.getName());
										}
									}
								}
							}
						}
						
						try {
							breakpoint.delete();
						} catch (CoreException e) {
							e.printStackTrace();
						}
						if (frame != null) {
							IStepReturnHandler command = frame.getAdapter(IStepReturnHandler.class);
							command.execute(new DebugCommandRequest(new Object[] {frame}));
						}
					}
				});
				
				// Suspending keeps the thread stopped until the queued step-return resumes it.
				return IJavaBreakpointListener.SUSPEND;
				
			} catch (CoreException e) {
				e.printStackTrace();
			}					
			return IJavaBreakpointListener.DONT_SUSPEND;
		}
		
		return IJavaBreakpointListener.DONT_CARE;
	}
	

}

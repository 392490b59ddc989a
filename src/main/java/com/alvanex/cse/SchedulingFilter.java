package com.alvanex.cse;

import com.alvanex.cse.datamodel.SEProject;
import com.alvanex.cse.datamodel.SETask;
import com.alvanex.xmlserver.core.NkTime;

import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

/**
 * <p>
 * Description: Scheduling Filter</p>
 * Contains scheduling parameters which are used to alter how a schedule runs
 * e.g the ignore before date can be used to ignore a portion of the project
 * so the project can be restricted to a date range.
 * Also the use resource constraints variable can be turned off when we want to perform a date
 * only schedule.
 * It is used as a set of states for running the schedule, so passing one object to the scheduler.
 */

public class SchedulingFilter
{

		// Shared short date format used to parse the date properties
		public static DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);

		// Data value to represent variables in the filter
		private boolean useResourceConstraints = true;
		private boolean honorConstraintsDepsOnStarted = false;
		private boolean schedAssignOnLockedTasks = false;
		private boolean startSuccessorsOnNextDay = true;
		private boolean useSubnets = false;
		private NkTime ignoreBefore = null;
		private NkTime ignoreAfter = null;
		private NkTime startDate = null;
		private NkTime finishDate = null;
		private boolean isFirstPass = false;
		private boolean isLastPass = false;
		private boolean isForward = true;

		/*******************************************************
		 * Default Constructor
		 * All the variables are reset to their default.
		 */
		public SchedulingFilter()
		{
				// initFilter repeats the field initialisers, so a default changed in one place
				// must be changed in the other.
				initFilter();
		}


		/*******************************************************
		 * initFilter
		 * sets all variables to default values
		 */
		public void initFilter()
		{
				// Default the flags to their required default values
				useResourceConstraints = true;
				honorConstraintsDepsOnStarted = false;
				schedAssignOnLockedTasks = false;
				startSuccessorsOnNextDay = true;
				useSubnets = false;
				ignoreBefore = null;
				ignoreAfter = null;
				startDate = null;
				finishDate = null;
				isFirstPass = false;
				isLastPass = false;
				isForward = true;
		}


		/*******************************************************
		 * setFilter
		 * The filter always populates a default start date. The order of precedence is, the start date is read from the filter itself.
		 * If this is not available then the project start (or finish) date is used.
		 * This will be a single date, that depending upon whether the schedule is forward or backward, will indicate the start or finish date.
		 *
		 * @param props -> Properties containing all the variables to set the filter
		 * @param project -> Project supplying the default start/finish date
		 * @return void
		 * @throws Throwable
		 */
		public void setFilter(Properties props, SEProject project) throws Throwable
		{
				// Fields not named in props keep their current values; call initFilter first to
				// start from the defaults.
				String sName = null;
				String sValue = null;

				NkTime dStart = null;

				// Iterate through all the properties and set them in the filter
				for (Iterator i = props.keySet().iterator(); i.hasNext();)
				{
						// Every key must be a String or the cast throws ClassCastException. Keys
						// come in Hashtable order, not file order, and unknown keys are ignored.
						sName = (String)i.next();
						sValue = props.getProperty(sName);

						// Boolean.valueOf gives true only for "true" in any letter case; any other
						// text, including an empty value, gives false.
						if (sName.equals("forward"))
						{
								// Set the forward flag
								this.setIsForward(Boolean.valueOf(sValue));
						}
						else if (sName.equals("date"))
						{
								// Check if date is set, if not use project start date
								if (sValue.length() > 0)
								{
										// Parsed with the default locale's SHORT date format.
										// Unreadable text throws ParseException out of setFilter,
										// and properties already visited stay set.
										dStart = new NkTime(dateFormatter.parse(sValue));
								}
						}
						else if (sName.equals("ignoreBefore"))
						{
								// Set the ignore before date
								this.setIgnoreBefore(sValue.length() > 0 ? dateFormatter.parse(sValue) : null);
						}
						else if (sName.equals("ignoreAfter"))
						{
								// Set the ignore after date
								this.setIgnoreAfter(sValue.length() > 0 ? dateFormatter.parse(sValue) : null);
						}
						else if (sName.equals("subnets"))
						{
								// Use subnets
								this.setUseSubnets(Boolean.valueOf(sValue));
						}
						else if (sName.equals("constraints"))
						{
								// Use resource constraints (true) or resource free (false)
								this.setUseResourceConstraints(Boolean.valueOf(sValue));
						}
						else if (sName.equals("succNextDay"))
						{
								// Start Successors on next day
								this.setStartSuccessorsOnNextDay(Boolean.valueOf(sValue));
						}
						else if (sName.equals("schedLocked"))
						{
								// Schedule using locked assignments
								this.setSchedAssignOnLockedTasks(Boolean.valueOf(sValue));
						}
						else if (sName.equals("constrOnStarted"))
						{
								// honor constraints on started tasks
								this.setHonorConstraintsDepsOnStarted(Boolean.valueOf(sValue));
						}
				}

				// Now determine if a start/finish date was already set, if not set it, depending on forward or backward scheduling
				if (dStart == null)
				{
						// No start/finish date was provided so determine if this is a forward or backward scheduling pass,
						// if forward then the date is the project start otherwise it's the project finish
						dStart = (this.isForward() ? project.getStart() : project.getFinish());
				}

				// The date is applied after the loop so the final "forward" value decides its use
				// whatever the key order: forward stores it as start date, backward as finish
				// date. If the project date is also null, neither date changes.
				if (dStart != null)
				{
						// If a start/finish date was provided then set it
						if (this.isForward())
								this.setStartDate(dStart);
						else
								this.setFinishDate(dStart);
				}
		}

		/*******************************************************
		 * isTaskInFilter
		 * This filter implements the functionality of both ignore before and ignore after.
		 * By default ignore before/after dates are not set and then all tasks are valid to be scheduled.
		 * If either one is set then they are checked against the task start.
		 *
		 * @param pTask -> Task to check if it is in the filter
		 * @return boolean (true if in filter)
		 * @throws Throwable
		 */
		public boolean isTaskInFilter(SETask pTask) throws Throwable
		{
				// Only the task start is tested and both bounds are inclusive: with ignoreBefore
				// on day 10 and ignoreAfter on day 20, starts on days 10 and 20 pass, days 9 and
				// 21 do not.
				NkTime taskStart = pTask.getSEStart();

				boolean retVal = true;

				// Now, check the filter and see if it's still valid to schedule the task
				if (ignoreBefore != null)
				{
						// Check if the ignore before is set, if it is greater than task start date
						// ignore this task
						if (ignoreBefore.compareTo(taskStart) > 0)
						{
								// Disable scheduling
								retVal = false;
						}
				}

				if (ignoreAfter != null)
				{
						// Check if the ignore after is set, if its day is before the task start's
						// day ignore this task
						if (ignoreAfter.dateValue(false).compareTo(taskStart.dateValue(false)) < 0)
						{
								// Disable scheduling
								retVal = false;
						}
				}

				return retVal;
		}

		/*******************************************************
		 * setIgnoreBefore
		 * Functions to set the ignore before date
		 */
		public void setIgnoreBefore(NkTime dTime)
		{
				ignoreBefore = dTime;
		}
		/**
		 * A null Date is ignored, so the previous ignore-before date stays; only the NkTime
		 * overload clears it. An empty "ignoreBefore" property therefore leaves it unchanged.
		 */
		public void setIgnoreBefore(Date date)
		{
				if (date != null)
				{
						setIgnoreBefore(new NkTime(date));
				}
		}

		/*******************************************************
		 * setIgnoreAfter
		 * Functions to set the ignore after date
		 */
		public void setIgnoreAfter(NkTime dTime)
		{
				ignoreAfter = dTime;
		}
		/**
		 * As with setIgnoreBefore(Date), a null Date leaves the current value unchanged.
		 */
		public void setIgnoreAfter(Date date)
		{
				if (date != null)
				{
						setIgnoreAfter(new NkTime(date));
				}
		}


		/*******************************************************
		 * setUseResourceConstraints
		 * Use resource constraints (or not) in the scheduler
		 */
		public void setUseResourceConstraints(boolean bVal)
		{
				useResourceConstraints = bVal;
		}

		/*******************************************************
		 * getUseResourceConstraints
		 * Check if the resource constraints should be used or not. The first pass flag is taken into account,
		 * so this returns false during the first pass.
		 *
		 * @return
		 */
		public boolean getUseResourceConstraints()
		{
				return this.getUseResourceConstraints(false);
		}

		/*******************************************************
		 * getUseResourceConstraints
		 * Check if the resource constraints should be used or not.
		 * @param ignoreFirstPass -> If true then ignore the first pass flag, only returning the resource constraints flag
		 * @return
		 */
		public boolean getUseResourceConstraints(boolean ignoreFirstPass)
		{
				if (!ignoreFirstPass)
				{
						// Check if this is the first pass, if it is then we are scheduling for dates only so return false
						if (this.isFirstPass())
								return false;
				}

				// Otherwise return the value of the resource constraints flag
				return useResourceConstraints;
		}

		/*******************************************************
		 * isFilterNull
		 * Checks if any filtering is set,
		 * @return
		 */
		boolean isFilterNull()
		{
				// True means isTaskInFilter accepts every task.
				return ((ignoreBefore == null) && (ignoreAfter == null));
		}

		/*******************************************************
		 * setStartDate
		 * Functions to set the start date, used when scheduling forward
		 */
		public void setStartDate(NkTime dTime)
		{
				// Stores a new NkTime built from the Julian value cast to int, so the filter never
				// shares the caller's object and any fraction of getJulian is truncated.
				startDate = (dTime != null ? new NkTime((int)dTime.getJulian()) : null);
		}
		public void setStartDate(Date date)
		{
				// Unlike setIgnoreBefore(Date), a null Date here clears the start date.
				setStartDate(date != null ? new NkTime(date) : null);
		}

		/*******************************************************
		 * getStartDate
		 * Get the start date, which is either read from the filter properties or from the project.
		 */
		public NkTime getStartDate()
		{
				return startDate;
		}

		/*******************************************************
		 * setFinishDate
		 * Functions to set the finish date, used when scheduling backwards
		 */
		public void setFinishDate(NkTime dTime)
		{
				// Same whole-Julian copy as setStartDate.
				finishDate = (dTime != null ? new NkTime((int)dTime.getJulian()) : null);
		}
		public void setFinishDate(Date date)
		{
				setFinishDate(date != null ? new NkTime(date) : null);
		}

		/*******************************************************
		 * getFinishDate
		 * Get the finish date, which is either read from the filter properties or from the project.
		 */
		public NkTime getFinishDate()
		{
				return finishDate;
		}

		/*******************************************************
		 * getIgnoreBefore
		 * Return the ignore before date.
		 *
		 * @return NkTime
		 */
		public NkTime getIgnoreBefore()
		{
				return ignoreBefore;
		}

		/*******************************************************
		 * getIgnoreAfter
		 * Return the ignore after date.
		 *
		 * @return NkTime
		 */
		public NkTime getIgnoreAfter()
		{
				return ignoreAfter;
		}

		/*******************************************************
		 * isFirstPass
		 * Getters/Setters for the First/Last Pass flags
		 */
		public boolean isFirstPass()
		{
				return isFirstPass;
		}
		/**
		 * setFilter never changes the pass flags; they change only through these setters or are
		 * reset by initFilter.
		 */
		public void setIsFirstPass(boolean bVal)
		{
				isFirstPass = bVal;
		}

		public boolean isLastPass()
		{
				return isLastPass;
		}
		public void setIsLastPass(boolean bVal)
		{
				isLastPass = bVal;
		}

		/*******************************************************
		 * isForward
		 * Getters/Setters for Forward
		 * @param True for forward scheduling (false is backwards scheduling)
		 */
		public boolean isForward()
		{
				return isForward;
		}
		public void setIsForward(boolean bOn)
		{
				isForward = bOn;
		}

		/*******************************************************
		 * getUseSubnets
		 * Getters/Setters for the subnets usage
		 */
		public boolean getUseSubnets()
		{
				return useSubnets;
		}
		public void setUseSubnets(boolean bSubnets)
		{
				useSubnets = bSubnets;
		}

		/*******************************************************
		 * honorConstraintsDepsOnStarted()
		 * Flag to obey constraints and dependencies on Started tasks, false by
		 * default.
		 */
		public boolean honorConstraintsDepsOnStarted()
		{
				return honorConstraintsDepsOnStarted;
		}

		public void setHonorConstraintsDepsOnStarted(boolean flag)
		{
				this.honorConstraintsDepsOnStarted = flag;
		}

		public boolean schedAssignOnLockedTasks()
		{
				return schedAssignOnLockedTasks;
		}

		public void setSchedAssignOnLockedTasks(boolean flag)
		{
				this.schedAssignOnLockedTasks = flag;
		}

		public boolean startSuccessorsOnNextDay()
		{
				return startSuccessorsOnNextDay;
		}

		public void setStartSuccessorsOnNextDay(boolean flag)
		{
				this.startSuccessorsOnNextDay = flag;
		}

		public String toXML(String indent)
		{
				StringBuffer sb = new StringBuffer();

				sb.append(indent).append("<SchedulingFilter>\n");

				// A null startDate is written as the text null.
				sb.append(indent).append("  <start value=\"").append(startDate).append("\"/>\n");
				sb.append(indent).append("</SchedulingFilter>");

				return sb.toString();
		}

		/*******************************************************
		 * isClient
		 * Indicates whether this schedule is being run from the client or server side.
		 * The scheduling filter is internal to the scheduler so this will always be false.
		 * @return false
		 */
		public boolean isClient()
		{
				return false;
		}


		public String toString()
		{
				return "SchedulingFilter[forward=" + isForward + ", start=" + startDate + ", finish=" + finishDate +
						", ignoreBefore=" + ignoreBefore + ", ignoreAfter=" + ignoreAfter + ", constraints=" + useResourceConstraints + ", subnets=" +
						useSubnets + ", startSuccessorsOnNextDay=" + startSuccessorsOnNextDay + ", schedAssignOnLockedTasks=" + schedAssignOnLockedTasks + ", honorConstraintsDepsOnStarted=" + honorConstraintsDepsOnStarted + "]";
		}
}

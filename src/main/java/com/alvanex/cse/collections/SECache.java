package com.alvanex.cse.collections;

import com.alvanex.cse.datamodel.SEProject;
import com.alvanex.cse.datamodel.SETeamResource;

import java.util.HashMap;

/**
 * <p>
 * Description: Project Object cache</p>
 * A Map of Master Resources cached by resource ID
 * A Map of Project Team Resources cached by their IDs
 * A Map of Projects cached by their IDs
 * These caches return the first object stored for an ID so the same
 * object is reused. They are implemented as HashMaps.
 */

public class SECache
{
	private HashMap<Long, SETeamResource> cachedResources_ = null;
	private HashMap<Long, SETeamResource> cachedTeam_ = null;
	private HashMap<Long, SEProject> cachedProjects_ = null;

	public SECache()
	{
		cachedResources_ = new HashMap<>(101);
		cachedTeam_ = new HashMap<>(101);
		cachedProjects_ = new HashMap<>(13);
	}

	/**
	 * The first object stored for an ID wins: later objects with that ID are discarded and the
	 * cached one is returned.
	 */
	private SETeamResource getCachedResObject(HashMap<Long, SETeamResource> map, SETeamResource resObj, Long resObjID) throws Throwable
	{
		SETeamResource returnResObj = map.get(resObjID);
		if (returnResObj == null)
		{
			// Not cached yet, so add resObj under resObjID and use
			// resObj as the returnResObj
			returnResObj = resObj;
			map.put(resObjID, resObj);
		}
		return returnResObj;
	}

	public SETeamResource getCachedTeamResource(SETeamResource team) throws Throwable
	{
		// Team and master resources use separate maps keyed by different IDs, so one object may be
		// cached in both.
		return getCachedResObject(cachedTeam_, team, new Long(team.getId()));
	}

	public SETeamResource getCachedMasterResource(SETeamResource res) throws Throwable
	{
		return getCachedResObject(cachedResources_, res, new Long(res.getResourceId()));
	}

	public SEProject getCachedProject(SEProject proj) throws Throwable
	{
		SEProject returnProjObj = cachedProjects_.get(proj.getId());
		if (returnProjObj == null)
		{
			returnProjObj = proj;
			cachedProjects_.put(proj.getId(), proj);
		}
		return returnProjObj;
	}
}

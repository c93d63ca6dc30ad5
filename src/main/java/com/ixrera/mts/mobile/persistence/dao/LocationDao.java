/*
 * A typed DAO for LocationMdl rows that adds nothing to AbstractBaseDao.
 */
package com.ixrera.mts.mobile.persistence.dao;

import com.ixrera.mts.mobile.persistence.model.LocationMdl;

public class LocationDao extends AbstractBaseDao<LocationMdl> {

}

/*
 * Declares a DAO for CallRecord that adds nothing to AbstractBaseDao.
 */
package com.ixrera.mts.mobile.persistence.dao;

import com.ixrera.mts.mobile.persistence.model.CallRecord;

public class CallRecordDao extends AbstractBaseDao<CallRecord> {

}

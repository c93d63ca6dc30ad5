package com.ixrera.mts.mobile.persistence.dao;

import com.ixrera.mts.mobile.persistence.model.Version;

/**应用版本管理类
 */
public class VersionDao extends AbstractBaseDao<Version> {


}

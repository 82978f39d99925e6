/*
 * App user type; all account and login fields come from BmobUser.
 */
package com.telnevex.chuci.bean;

import cn.bmob.v3.BmobUser;

public class User extends BmobUser {
}

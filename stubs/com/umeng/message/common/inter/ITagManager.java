// Stand-in for the Umeng push SDK (com.umeng.message.common.inter.ITagManager): holds the result
// type of a tag call.
package com.umeng.message.common.inter;

public interface ITagManager {

    class Result {
    }
}

/*
 * Response type with no fields of its own beyond the base class.
 */
package app.bgcategory.bean

import com.ai.fly.base.bean.BasicRestResponse

class EmptyResponse :BasicRestResponse() {

}

/*
 * Binds HiService to Constants.BUS_URL through Api; each read of instance builds a new HiApi.
 */
package com.example.haixing_driver.http

import cn.com.syrabex.common.api.Api
import com.example.haixing_driver.Constants

class HiApi private constructor() : Api<HiService>(baseUrl = Constants.BUS_URL){

    companion object {
        val instance: HiApi
            get() = HiApi()
    }

}

package com.example.haixing_driver.http

import cn.com.syrabex.common.api.Api

class HiApi private constructor() : Api<HiService>(baseUrl = "https://transit.example/GGCX/"){

    companion object {
        /**
         * Each read of instance builds a new HiApi, so callers never share one object through this
         * property.
         */
        val instance: HiApi
            get() = HiApi()
    }

}

package com.solnebex.ringtoneforphone

import com.solnebex.Categorys

/**
 * The web API's answer to getCategory.
 */
class CategoryModel(val data: List<Categorys>)

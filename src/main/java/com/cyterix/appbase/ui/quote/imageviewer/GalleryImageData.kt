/*
 * Holds one gallery entry for BackgroundImageAdapter. The constructor fields describe a photo,
 * itemType picks header or image rendering, isAddNewItem marks the add tile, title labels headers,
 * and the image size is passed back in GalleryActivity's result.
 */
package com.cyterix.appbase.ui.quote.imageviewer

class GalleryImageData(
    var photoID: String,
    val name: String?,
    val imgPath: String?,
    val creatorID: String,
    val price: Int?,
    val isHidden: Boolean?,
    val age: Int?
) {
    companion object {
        const val TYPE_HEADER = 1
        const val TYPE_IMAGE = 2

        object CREATOR {
            const val SELF = "-1"
            const val ADMIN = "-2"
        }
    }

    var itemType: Int = TYPE_IMAGE
    var isAddNewItem = false
    var title: String = ""
    var imageHeight: Int? = null
    var imageWidth: Int? = null


}

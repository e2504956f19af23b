// Stand-in for Matisse (com.zhihu.matisse): the Picasso image engine (not used here, see
// SelectionCreator).
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class PicassoEngine implements ImageEngine {
}

// Stand-in for Matisse (com.zhihu.matisse): how its gallery screen loads images (not used here, see
// SelectionCreator).
package com.zhihu.matisse.engine;

public interface ImageEngine {
}

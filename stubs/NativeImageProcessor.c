/* Stand-in for the photo filters' native library: the filters in stubs/ are plain Java, so this
   only lets System.loadLibrary("NativeImageProcessor") succeed. */
int native_image_processor_loaded(void) { return 1; }

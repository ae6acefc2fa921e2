// Stand-in for Universal-Image-Loader's QueueProcessingType (order in which queued load tasks run).
package com.a.a.b.a;

public enum QueueProcessingType { FIFO, LIFO }

package app.media;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.cache.DiskCache;

import androidx.annotation.NonNull;

import java.io.File;

class DataFileWriter<DataType> implements DiskCache.Writer {
    private final Encoder<DataType> margin;
    private final DataType request;
    private final Options size;

    DataFileWriter(Encoder<DataType> encoder, DataType data, Options options) {
        this.margin = encoder;
        this.request = data;
        this.size = options;
    }

    /**
     * Writes request into file through margin, with size as the options; the result is the
     * encoder's own success flag.
     */
    @Override
    public boolean write(@NonNull File file) {
        return this.margin.encode(this.request, file, this.size);
    }
}

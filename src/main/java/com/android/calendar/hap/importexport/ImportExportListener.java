/*
 * Reports progress and outcome of import and export jobs, keyed by job id. Each export run ends
 * with one of onExportFinished, onCancelRequest or onExportFailed, after onExportProcessed calls.
 */
package com.android.calendar.hap.importexport;

/**
 * Callbacks of the import and export jobs. They are called on the job's worker thread.
 */
public interface ImportExportListener {
    void onImportStarted(ImportRequest request, long jobId);

    void onImportParsed(ImportRequest request, long jobId, int currentCount, int totalCount);

    void onImportFinished(ImportRequest request, long jobId);

    void onSomeEventsImportFailed(ImportRequest request, long jobId);

    void onImportFailed(ImportRequest request, long jobId);

    void onMemoryfullException(ImportRequest request, long jobId);

    void onExportStarted(ExportRequest request, long jobId);

    /**
     * currentCount counts events written so far; ExportProcessor calls this every
     * DISPLAY_COUNT_EXPORT events and again at the last one.
     */
    void onExportProcessed(ExportRequest request, long jobId, int currentCount, int totalCount);

    void onExportFinished(ExportRequest request, long jobId);

    void onExportFailed(ExportRequest request, long jobId);

    /**
     * ExportProcessor passes itself and a request holding its job id, display name and
     * EXPORT_TYPE.
     */
    void onCancelRequest(CancelRequest request, ProcessorBase processor, long jobId);
}

/*
 * Copies picked Doc images into directories, writes them into one A4 PDF, and hands text or that
 * PDF to other apps through ACTION_SEND intents. buildPdf always writes the same file,
 * SmartVision_Thocr.pdf under outputDir. sharePdf and shareImages call buildPdf first and share
 * the file only when it returns true. The copy methods stream in 1024-byte chunks and then
 * broadcast a media-scanner request for a directory. I/O failures during copying are caught and
 * printed or ignored rather than thrown.
 */
package com.kernal.smartvision.photopick.storage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.kernal.smartvision.thocr.MainActivity;
import com.kernal.smartvision.thocr.greendao.models.Doc;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片导出类。
 */
public class PhotoExporter {
    private Context context;
    /**
     * Read from MainActivity.thocrCameraPath when the exporter is built. The PDF name is appended
     * with no separator, so the PDF lands inside this directory only if the value ends with one.
     */
    public String outputDir = MainActivity.thocrCameraPath;
    /**
     * 指定当前执行导出操作的上下文。
     *
     * @param context 指定的上下文。
     */
    public PhotoExporter(Context context) {
        this.context = context;
    }


    /**
     * 分享文字。
     *
     * @param data 文字信息。
     */
    public static void shareText(String data, boolean isQQ, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The intent is pinned to one named activity, the WeChat or QQ target, and then wrapped in
        // a chooser with an empty title.
        ComponentName wechatComp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        ComponentName qqComp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        if (isQQ) {
            intent.setComponent(qqComp);
        } else {
            intent.setComponent(wechatComp);
        }
        intent.putExtra(Intent.EXTRA_TEXT, data);
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, ""));

    }


    /** 过滤出已经选中的条目。*/
    public static List<Doc> filterSelected(List<Doc> source) {List<Doc> result = new ArrayList<Doc>();
        // Keeps source order and the same Doc objects; an empty source gives an empty list.
        for (int i = 0; i < source.size(); i++) {
            if (source.get(i).isChecked()) result.add(source.get(i));
        }
        return result;
    }

    /** 将文档图片复制到指定目录，返回目标文件路径。*/
    public String copyDoc(Doc docModel, String destDir) {
        File out = null;
        if (destDir != null) {
            out = new File(destDir);
            // mkdir fails when parent directories are missing or the directory already exists;
            // mkdirs then covers the missing-parent case.
            if (!out.mkdir()) out.mkdirs();
        }
        String destFile = "";
        // The destination is destDir + name + source extension, e.g. "/a/" + "x" with source
        // "/p/img.jpg" gives "/a/x.jpg". The source path held in originalPath must contain a '.',
        // otherwise substring(-1) throws here, outside the try.
        destFile = destDir+docModel.getName()
                +docModel.getOriginalPath().substring(docModel.getOriginalPath().lastIndexOf('.'));
        try {
            InputStream in = new FileInputStream(docModel.getOriginalPath());
            OutputStream oStream = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];
            // read returns -1 at end of file, which ends the loop, and the last partial chunk is
            // written with its real length n.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                oStream.write(buffer, 0, n);
            }



            oStream.flush();
            oStream.close();
            in.close();
            // The scan request names the destination directory, not the copied file.
            if (destDir != null && out != null) {
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(Uri.fromFile(out));
                context.sendBroadcast(scanIntent);
            }
        } catch (Exception e) {
            System.out.println("拷贝" + docModel.getName() + "文件出错!");
        }
        // The path is returned even when the copy failed inside the try, so the return value alone
        // does not show success.
        return destFile;
    }



    public void copyFile(String oldPath, String newPath) {
        File out = null;
        // The directory created and later scanned is MainActivity.thocrCameraPath, not the parent
        // of newPath.
        if (MainActivity.thocrCameraPath != null) {
            out = new File(MainActivity.thocrCameraPath);
            if (!out.mkdir()) out.mkdirs();
        }
        File file = new File(newPath);
        // Any existing file at newPath is removed before the copy starts.
        if (file.exists()) file.delete();

        try {
            int bytesRead = 0;
            InputStream inStream = new FileInputStream(oldPath); //读入原文件
            OutputStream outStream = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            while ((bytesRead = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, bytesRead);
            }

            outStream.flush();
            outStream.close();
            inStream.close();


            if (oldPath != null && out != null) {
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(Uri.fromFile(out));
                context.sendBroadcast(scanIntent);
            }
        } catch (Exception e) {
            // 复制失败时忽略。
        }

    }

    /**
     * 将选中的图片生成pdf并通过邮件类应用分享。
     */
    public void sharePdf(List<Doc> selectedDocs) {

        // Rewrites SmartVision_Thocr.pdf in outputDir before sharing it; shares nothing when that fails.
        if (!buildPdf(selectedDocs)) return;

        Intent mailIntent = new Intent(Intent.ACTION_SEND);
        File file = new File(outputDir + "SmartVision_Thocr.pdf");
        // On API 24 and above, setDataAndType below replaces this type with application/pdf; below
        // that the stream is shared as octet-stream.
        mailIntent.setType("application/octet-stream");
        // 7.0以及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces all flags, leaving only the read grant, which lets the receiving
            // app open the content URI.
            mailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the running package name plus .fileprovider, whereas shareImages
            // uses a fixed string. getUriForFile needs a FileProvider with the given authority
            // whose paths cover outputDir.
            Uri contentUri = FileProvider.getUriForFile(context, (context.getApplicationContext().getPackageName() + ".fileprovider"), file);
            mailIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            mailIntent.setDataAndType(contentUri, "application/pdf");
        } else {
            mailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

        }
        context.startActivity(Intent.createChooser(mailIntent, "请选择邮件类应用"));

    }

    /** 将选中的文档图片导出到系统相册目录。*/
    public void exportToCameraDir(List<Doc> selectedDocs, Handler handler, int reqCode) throws IOException {
        File out = null;

        // Always writes to DCIM/Camera under external storage as <name>.jpg, reading each source
        // from getCroppedPath().
        String destDir = Environment.getExternalStorageDirectory().toString()+"/DCIM/Camera/";
        if (destDir != null) {
            out = new File(destDir);
            if (!out.mkdir()) out.mkdirs();
        }
        // A message is posted after every doc, whether or not its copy succeeded. For three docs
        // the handler gets arg1 values 1, 2 and 3, so arg1 equals the list size on the last one.
        for(int i = 0;i<selectedDocs.size();i++){
            String destFile = "";

            if (destDir != null) {
                // Every doc is written as name plus .jpg, so two docs with the same name write to
                // one file, the later replacing the earlier.
                destFile = destDir
                +selectedDocs.get(i).getName()
                +".jpg";
            }else{
                destFile = selectedDocs.get(i).getCroppedPath();
            }
        try {
            InputStream in ;
            if (destDir != null) {

                 in = new FileInputStream(selectedDocs.get(i).getCroppedPath());
            } else{
                 in = new FileInputStream(selectedDocs.get(i).getOriginalPath());
            }

            OutputStream oStream = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                oStream.write(buffer, 0, n);
            }
            oStream.flush();
            oStream.close();
            in.close();
            if (destDir != null && out != null) {
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(Uri.fromFile(out));
                context.sendBroadcast(scanIntent);
            }
        } catch (Exception e) {
            System.out.println("拷贝" + selectedDocs.get(i).getName() + "文件出错!");
        }
        Message msg = new Message();
        msg.arg1 = i+1;  //记录是第几个文档
        msg.arg2 = reqCode;
        msg.what = 5;  //传值为5时表示是导出文档
        handler.sendMessage(msg);
        }

    }

    /**
     * 将选中的图片生成pdf并分享。
     */
    public void shareImages(List<Doc> selected, boolean isQQ) {
        if (!buildPdf(selected)) return;
        // The try covers URI creation and the chooser start, so a failure in either only prints a
        // stack trace.
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            ComponentName wechatComp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            ComponentName qqComp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            if (isQQ) {
                intent.setComponent(qqComp);
            } else {
                intent.setComponent(wechatComp);
            }
            // 7.0以及以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(context, "com.kernal.smartvision.thocr.fileprovider", new File(outputDir + "SmartVision_Thocr.pdf"));
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                intent.setDataAndType(contentUri, "application/pdf");
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(outputDir + "SmartVision_Thocr.pdf")));
                // Below API 24 a file URI is shared with a wildcard type; on 24 and above the type
                // is application/pdf.
                intent.setType("*/*");
            }
            context.startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将图片集合存于pdf中。
     *
     * @param docs 图片路径集合。
     * @return false when the PDF could not be written, e.g. an image fails to load or there is none.
     */
    public boolean buildPdf(List<Doc> docs) {
        Document document = new Document();

        try {
            // Each call replaces the previous PDF, so a later share sends only the images from the
            // latest build.
            File file = new File(outputDir + "SmartVision_Thocr.pdf");
            if (file.exists()) file.delete();
            PdfWriter.getInstance(document,
                    new FileOutputStream(outputDir + "SmartVision_Thocr.pdf"));
            document.open();
            for (int i = 0; i < docs.size(); i += 1) {
                // getCroppedPath() holds the image path.
                Image image = Image.getInstance(docs.get(i).getCroppedPath());
                float imageHeight = image.height();
                float imageWidth = image.width();

                // Images at least as wide for their height as A4 fill the A4 width and are centred
                // vertically. Narrower images fill the A4 height and are centred horizontally. Example:
                // A4 is 595x842 points, so a 4000x3000 image becomes 595x446.25 at y = (842 - 446.25) /
                // 2 = 197.875, truncated to 197, and a 3000x4000 image becomes 595x793.33 at y = 24.
                if (imageWidth / imageHeight >= PageSize.A4.width() / PageSize.A4.height()) {
                    image.scaleAbsoluteWidth(PageSize.A4.width());
                    image.scaleAbsoluteHeight(PageSize.A4.width() * imageHeight / imageWidth);
                    image.setAbsolutePosition(
                            (int) ((PageSize.A4.width() - PageSize.A4.width()) * 0.5),
                            (int) ((PageSize.A4.height() - PageSize.A4.width() * imageHeight / imageWidth) * 0.5)
                    );
                } else {
                    // Narrow-image example: a 1000x2000 image is scaled to 421x842 and placed at x
                    // = (595 - 421) / 2 = 87, y = 0.
                    image.scaleAbsoluteWidth(PageSize.A4.height() * imageWidth / imageHeight);
                    image.scaleAbsoluteHeight(PageSize.A4.height());
                    image.setAbsolutePosition(
                            (int) ((PageSize.A4.width() - PageSize.A4.height() * imageWidth / imageHeight) * 0.5),
                            (int) ((PageSize.A4.height() - PageSize.A4.height()) * 0.5));
                }
                document.add(image);
                // Each image gets its own page.
                document.newPage(); // 新页。
            }
            // close finishes writing the PDF to the file stream; before it runs, the file on disk
            // is incomplete.
            document.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (DocumentException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (ExceptionConverter e) {
            // document.close() throws this when no page was added.
            e.printStackTrace();
            return false;
        }
        return true;
    }
}

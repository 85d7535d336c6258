package de.mivivik.faceswap;

public final class R {
    public static final class attr {
        /** <p>Must be a color value, in the form of "<code>#<i>rrggbb</i></code>"
or "<code>#<i>aarrggbb</i></code>".
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
         */
        public static final int exampleColor=0x7f010002;
        /** <p>Must be a dimension value, which is a floating point number appended
with a units abbreviation, such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and
mm (millimeters).
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
         */
        public static final int exampleDimension=0x7f010001;
        /** <p>Must be a reference to another resource, in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute
in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         */
        public static final int exampleDrawable=0x7f010003;
        /** <p>Must be a string value, using '\\' to escape quotation marks,
an apostrophe, and to add new lines or move Unicode characters into the
string with their numeric value and to escape other special
characters.
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
         */
        public static final int exampleString=0x7f010000;
    }
    public static final class drawable {
        public static final int av_shuffle=0x7f020000;
        public static final int content_save=0x7f020001;
        public static final int face_mask=0x7f020002;
        public static final int face_mask_inverted=0x7f020003;
        public static final int ic_action_search=0x7f020004;
        public static final int ic_face_swap_small_dark=0x7f020005;
        public static final int ic_launcher=0x7f020006;
        public static final int ic_main_logo=0x7f020007;
        public static final int main_background=0x7f020008;
        public static final int social_share=0x7f020009;
        public static final int swapper_background=0x7f02000a;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f080000;
        public static final int swappedFaceView=0x7f080001;
        public static final int adView=0x7f080002;
        public static final int imageView1=0x7f080003;
        public static final int takePicture=0x7f080004;
        public static final int loadImageFromGallery=0x7f080005;
        public static final int progressBar1=0x7f080006;
        public static final int detect_faces_dialog_text=0x7f080007;
        public static final int textView1=0x7f080008;
        public static final int cancelButton=0x7f080009;
        public static final int menu_swap=0x7f08000a;
        public static final int menu_share=0x7f08000b;
        public static final int menu_save=0x7f08000c;
    }
    public static final class layout {
        public static final int activity_face_swap=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int detect_faces_dialog=0x7f030002;
        public static final int select_second_picture_dialog=0x7f030003;
    }
    public static final class menu {
        public static final int activity_face_swap=0x7f070000;
    }
    public static final class raw {
        public static final int haarcascade_eye=0x7f040000;
        public static final int haarcascade_eye_tree_eyeglasses=0x7f040001;
        public static final int haarcascade_lefteye_2splits=0x7f040002;
        public static final int haarcascade_mcs_lefteye=0x7f040003;
        public static final int haarcascade_mcs_mouth=0x7f040004;
        public static final int haarcascade_mcs_righteye=0x7f040005;
        public static final int haarcascade_righteye_2splits=0x7f040006;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050001;
        public static final int menu_settings=0x7f050002;
        public static final int title_activity_main=0x7f050003;
        public static final int title_activity_face_swap=0x7f050004;
        public static final int image_content_description=0x7f050005;
        public static final int title_activity_detect_faces=0x7f050006;
        public static final int dialog_detecting_faces=0x7f050007;
        public static final int dialog_swaping_faces=0x7f050008;
        public static final int dialog_preparing_image=0x7f050009;
        public static final int dialog_save_file_to_gallery=0x7f05000a;
        public static final int dialog_positive=0x7f05000b;
        public static final int dialog_negative=0x7f05000c;
    }
    public static final class style {
        public static final int AppTheme=0x7f060000;
    }
    public static final class styleable {
        /** Attributes that can be used with a SwappedFacesView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #SwappedFacesView_exampleColor de.mivivik.faceswap:exampleColor}</code></td><td></td></tr>
           <tr><td><code>{@link #SwappedFacesView_exampleDimension de.mivivik.faceswap:exampleDimension}</code></td><td></td></tr>
           <tr><td><code>{@link #SwappedFacesView_exampleDrawable de.mivivik.faceswap:exampleDrawable}</code></td><td></td></tr>
           <tr><td><code>{@link #SwappedFacesView_exampleString de.mivivik.faceswap:exampleString}</code></td><td></td></tr>
           </table>
           @see #SwappedFacesView_exampleColor
           @see #SwappedFacesView_exampleDimension
           @see #SwappedFacesView_exampleDrawable
           @see #SwappedFacesView_exampleString
         */
        public static final int[] SwappedFacesView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        /**
          <p>This symbol is the offset where the {@link de.mivivik.faceswap.R.attr#exampleColor}
          attribute's value can be found in the {@link #SwappedFacesView} array.


          <p>Must be a color value, in the form of "<code>#<i>rrggbb</i></code>"
or "<code>#<i>aarrggbb</i></code>".
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name de.mivivik.faceswap:exampleColor
        */
        public static final int SwappedFacesView_exampleColor = 2;
        /**
          <p>This symbol is the offset where the {@link de.mivivik.faceswap.R.attr#exampleDimension}
          attribute's value can be found in the {@link #SwappedFacesView} array.


          <p>Must be a dimension value, which is a floating point number appended
with a units abbreviation, such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and
mm (millimeters).
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name de.mivivik.faceswap:exampleDimension
        */
        public static final int SwappedFacesView_exampleDimension = 1;
        /**
          <p>This symbol is the offset where the {@link de.mivivik.faceswap.R.attr#exampleDrawable}
          attribute's value can be found in the {@link #SwappedFacesView} array.


          <p>Must be a reference to another resource, in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute
in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          @attr name de.mivivik.faceswap:exampleDrawable
        */
        public static final int SwappedFacesView_exampleDrawable = 3;
        /**
          <p>This symbol is the offset where the {@link de.mivivik.faceswap.R.attr#exampleString}
          attribute's value can be found in the {@link #SwappedFacesView} array.


          <p>Must be a string value, using '\\' to escape quotation marks,
an apostrophe, and to add new lines or move Unicode characters into the
string with their numeric value and to escape other special
characters.
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name de.mivivik.faceswap:exampleString
        */
        public static final int SwappedFacesView_exampleString = 0;
    };
}

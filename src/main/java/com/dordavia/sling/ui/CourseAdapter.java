/*
 * Binds a list of CourseViewModel items to RecyclerView rows inflated from item_course. Each row
 * gets a status, a name, an optional progress bar and a Glide-loaded image. The list reference is
 * shared with the caller and can be swapped through setCourses, which does not notify the adapter,
 * so callers must call a notify method after swapping.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dordavia.sling.model.viewmodel.CourseViewModel;
import com.dordavia.utter.mm.R;

import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter<CourseViewHolder> {

    Context context;
    int imageSize;
    /**
     * Passed to every holder through setSourceType on each bind; the constructor always overwrites
     * this initial 1.
     */
    int displayMode = 1;
    private List<CourseViewModel> courses;

    public CourseAdapter(Context context, List<CourseViewModel> courses, int displayMode) {
        this.context = context;
        this.courses = courses;
        // getDimension returns pixels as a float and the cast truncates it, e.g. 96.75 becomes 96;
        // the same value is used for both sides of the square image request.
        this.imageSize = (int) context.getResources().getDimension(R.dimen.item_course_image);
        this.displayMode = displayMode;
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, int position) {
        bindCourseViewHolder(holder, position);
    }

    public void bindCourseViewHolder(CourseViewHolder holder, int position) {
        holder.setSourceType(displayMode);
        CourseViewModel course = courses.get(position);
        // The whole model is stored as the container's tag so listeners on the row can recover the
        // course without its position.
        holder.container.setTag(course);
        holder.courseStatus.setText(course.getStatus());
        holder.courseName.setText(course.getName());

        int progress = course.getProgress();

        // Zero or negative progress hides the bar entirely; because holders are recycled, the else
        // branch is needed to hide a bar left visible by an earlier course.
        if (progress > 0) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(progress);
            holder.progressBar.setProgressDrawable(context.getResources().getDrawable(course.getProgressDrawableRes()));
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }

        // The image is resized to imageSize by imageSize and center cropped; the same placeholder
        // shows while loading and when loading fails.
        Glide.with(context).load(course.getImageUrl()).apply(new RequestOptions()
                .override(imageSize, imageSize).centerCrop().placeholder(R.drawable.catalogue_item_placeholder)
                .error(R.drawable.catalogue_item_placeholder)).into(holder.courseImage);
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCourseViewHolder(parent, viewType);
    }

    public CourseViewHolder createCourseViewHolder(ViewGroup parent, int viewType) {
        View v;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // viewType is ignored, so every row uses one layout; attachToRoot is false because
        // RecyclerView adds the view itself.
        v = inflater.inflate(R.layout.item_course, parent, false);
        CourseViewHolder viewHolder = new CourseViewHolder(v);
        return viewHolder;
    }

    public void setCourses(List<CourseViewModel> courses) {
        this.courses = courses;
    }
}

package com.devspark.sidenavigation;

public final class R
{
  public static final class anim
  {
    public static final int side_navigation_fade_in = 2130968576;
    public static final int side_navigation_fade_out = 2130968577;
    public static final int side_navigation_in_from_left = 2130968578;
    public static final int side_navigation_in_from_right = 2130968579;
    public static final int side_navigation_out_to_left = 2130968580;
    public static final int side_navigation_out_to_right = 2130968581;
  }

  public static final class color
  {
    public static final int side_navigation_background = 2131296272;
    public static final int side_navigation_item_text_color = 2131296273;
    public static final int side_navigation_list_divider_color = 2131296274;
    public static final int side_navigation_outside_background = 2131296275;
  }

  public static final class dimen
  {
    public static final int side_navigation_item_image_height = 2131361795;
    public static final int side_navigation_item_image_padding = 2131361796;
    public static final int side_navigation_item_image_width = 2131361797;
    public static final int side_navigation_item_padding_leftright = 2131361798;
    public static final int side_navigation_item_padding_topbottom = 2131361799;
    public static final int side_navigation_item_text_padding_left = 2131361800;
    public static final int side_navigation_item_text_size = 2131361801;
    public static final int side_navigation_width = 2131361802;
  }

  public static final class drawable
  {
    public static final int side_navigation_shadow_left = 2130837568;
    public static final int side_navigation_shadow_right = 2130837569;
  }

  public static final class id
  {
    public static final int shadow = 2131689603;
    public static final int side_navigation_item_icon = 2131689597;
    public static final int side_navigation_item_text = 2131689598;
    public static final int side_navigation_listview = 2131689601;
    public static final int side_navigation_menu = 2131689600;
    public static final int side_navigation_outside_view = 2131689599;
  }

  public static final class layout
  {
    public static final int side_navigation_item = 2130903069;
    public static final int side_navigation_left = 2130903070;
    public static final int side_navigation_right = 2130903071;
  }
}

/*
 * Turns a tracked target box into a crop rectangle inside a camera frame that follows the target's
 * center and stays within the frame. simpleAutoFraming clamps one centered crop and keeps no
 * memory. The V2, V3 and V4 methods share the static lastTrackPos, curPos and lastRect: a
 * simpleAutoFramingV2 or V3 call records the newest target center, and a later Result call steps
 * curPos toward it by a speed and builds the crop around curPos. AutoFrame keeps the same kind of
 * state per instance and expects init, then setTrackResult for each detection, then getFrame. The
 * static methods lock on the class and the AutoFrame methods lock on the instance.
 */
package com.welrifen.wentracker;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

public class AutoFrameHelper {

    final static String TAG = "AutoFrameHelper";

    public enum FramingMode {
        WBODY, UPBODY, BUST
    }

    /**
     * Static, so setFramingMode on any instance changes the mode for every caller; cropping
     * switches on this value.
     */
    static FramingMode framingMode = FramingMode.WBODY;

    public void setFramingMode(FramingMode mode) {
        framingMode = mode;
    }

    // autoframing crop
    public static Rect cropping(Rect fullImageRect, int fullWidth,
                                int fullHeight, float ratio) {
        Rect rect = null;

        switch (framingMode) {
            case WBODY:
                break;

            case UPBODY:
                break;

            case BUST:
                break;
        }

        return rect;
    }

    // 단순 camera Rect영역 넘어가지 않게만 처리
    public static Rect simpleAutoFraming(Rect rect, int cameraWidth,
                                         int cameraHeight, int trackRectWidth, int trackRectHeight) {
        // Returns a new Rect on each call and keeps no state. The crop has the given track size
        // and is centered on rect's center; on an axis where it would leave the camera, it is
        // shifted flush to that edge at full size. Example with cameraWidth 1920 and width 640:
        // center 100 gives left -220, so the result is 0..640; center 1800 gives right 2120, so
        // 1280..1920; center 960 gives 640..1280.
        Rect new_rect = new Rect();

        // Cropping 사각형 중심점
        int centerX = rect.left + (rect.right - rect.left) / 2;
        int centerY = rect.top + (rect.bottom - rect.top) / 2;

        // 잘라낸 사각형 좌표값
        int left = centerX - trackRectWidth / 2;
        int right = centerX + trackRectWidth / 2;
        int top = centerY - trackRectHeight / 2;
        int bottom = centerY + trackRectHeight / 2;

        // 잘라낸 사각형 X 값이 0보다 작거나 카메라 너비를 넘기지 않게 체크
        if (left < 0 || right > cameraWidth) {

            // 카메라 왼쪽 경계 벗어남 체크
            if (left < 0) {
                // The left edge wins when both edges overflow, which happens when trackRectWidth
                // exceeds cameraWidth; the rect then runs past the right edge.
                new_rect.left = 0;
                new_rect.right = trackRectWidth;
            }
            // 카메라 오른쪽 경계 벗어남 체크
            else if (centerX + trackRectWidth / 2 > cameraWidth) {
                new_rect.left = cameraWidth - trackRectWidth;
                new_rect.right = cameraWidth;
            }
        } else {
            // 단순 좌표값 대입
            new_rect.left = left;
            // The unclamped width is twice trackRectWidth / 2, so an odd width such as 641 yields
            // 640 here but 641 in the clamped branches.
            new_rect.right = right;
        }

        // 잘라낸 사각형 Y 값이 0보다 작거나 카메라 높이를 넘기지 않게 체크
        if (top < 0 || bottom > cameraHeight) {

            // 카메라 위쪽 경계 벗어남 체크
            if (top < 0) {
                // Vertical clamping follows the horizontal rule, and the top edge wins when
                // trackRectHeight exceeds cameraHeight.
                new_rect.top = 0;
                new_rect.bottom = trackRectHeight;
            }
            // 카메라 아래쪽 경계 벗어남 체크
            else if (centerY + trackRectHeight / 2 > cameraHeight) {
                new_rect.top = cameraHeight - trackRectHeight;
                new_rect.bottom = cameraHeight;
            }
        } else {
            new_rect.top = top;
            new_rect.bottom = bottom;
        }

        return new_rect;
    }

    //////////////////////////////////////////////////////////////////

    private static Point lastTrackPos = null;
    /**
     * curPos is the crop center that the Result methods step toward lastTrackPos, the newest
     * target center; a null lastTrackPos means no detection since start or since initAutoFraming.
     * When curPos is first filled it is the very same Point object as lastTrackPos, so the two
     * read equal until a newer detection gives lastTrackPos a fresh Point.
     */
    private static Point curPos = null;

    /**
     * Clearing both points makes the next Result call fall back to a centered crop; the static
     * lastRect used by V3 and V4 keeps its edges.
     */
    public static void initAutoFraming() {
        lastTrackPos = null;
        curPos = null;
    }


    /**
     * Records the box center as lastTrackPos with a dead zone: after the first call, an axis that
     * moved less than speed * cri keeps its old coordinate. Example: speedX 10 and cri 2 give a 20
     * px zone, so a jump from x 500 to 515 stores 500, while 500 to 530 stores 530. Each call
     * builds a new Point, so curPos may still hold the earlier one.
     */
    public synchronized static void simpleAutoFramingV2(Rect trackingRect, int speedX, int speedY, float cri) {

        // 트래킹센터
        Point newTrackPos = new Point();
        newTrackPos.x = trackingRect.left + (trackingRect.right - trackingRect.left) / 2;
        newTrackPos.y = trackingRect.top + (trackingRect.bottom - trackingRect.top) / 2;

        if (lastTrackPos == null) {
            lastTrackPos = newTrackPos;

        } else {
            if(Math.abs(lastTrackPos.x - newTrackPos.x) < speedX * cri) {
                newTrackPos.x = lastTrackPos.x;
            }
            if(Math.abs(lastTrackPos.y - newTrackPos.y) < speedY * cri) {
                newTrackPos.y = lastTrackPos.y;
            }

            lastTrackPos = newTrackPos;
        }

        // Only the first detection seeds curPos; later detections only move the target that the
        // Result method steps toward.
        if (curPos == null) {
            curPos = newTrackPos;
        }
    }


    /**
     * Returns a new Rect on each call. With no detection it centers the crop in the camera;
     * otherwise it moves curPos one step per axis toward lastTrackPos and centers the crop on it,
     * clamped like simpleAutoFraming. speedX and speedY are locals here, so an adjusted step never
     * carries over to the next call.
     */
    public synchronized static Rect simpleAutoFramingV2Result(
            int cameraWidth, int cameraHeight, int cropWidth, int cropHeight, int speedX, int speedY) {

        Log.d(TAG, "V2Result - " + cameraWidth + " " + cameraHeight + " " + cropWidth + " " + cropHeight + " " + speedX + " " + speedY);
        Log.d(TAG, "V2Result - TrackPos : " + curPos + " | " + lastTrackPos);

        Rect result = new Rect();

        if (lastTrackPos != null) {

            if (curPos == null) {
                curPos = lastTrackPos;
            }

            // With d = |curPos.x - lastTrackPos.x|, the step changes only when d * speed * 0.01
            // exceeds speed, that is when d > 100 px for a positive speed. Example with speedX 10:
            // d 150 gives 15, which is not above 20, so the step becomes (int)(150 * 10 * 0.04) =
            // 60; d 250 gives 25, which is above 20, so the step is 20.
            if (lastTrackPos.x != curPos.x) {
                // 이동후 위치와 현재 위치 간의 차이 계산
                if (Math.abs(curPos.x - lastTrackPos.x) * speedX * 0.01f > speedX) {
                    if (Math.abs(curPos.x - lastTrackPos.x) * speedX * 0.01f > speedX * 2) {
                        //최대 추터바 곱해주기.. 급격한 변화 방지
                        speedX = speedX * 2;
                    } else {
                        // 추적바 곱해주기
                        speedX = (int) (Math.abs(curPos.x - lastTrackPos.x) * speedX * 0.04f);
                    }
                }

                // curPos moves toward lastTrackPos and snaps onto it when a step would overshoot,
                // so it never passes the target; a speed of 0 leaves it fixed.
                if (curPos.x > lastTrackPos.x) {
                    if (curPos.x - speedX < lastTrackPos.x) {
                        curPos.x = lastTrackPos.x;
                    } else {
                        curPos.x = curPos.x - speedX;
                    }
                } else if (curPos.x < lastTrackPos.x) {
                    if (curPos.x + speedX > lastTrackPos.x) {
                        curPos.x = lastTrackPos.x;
                    } else {
                        curPos.x = curPos.x + speedX;
                    }
                }
            }


            // The vertical axis repeats the same step rule with speedY.
            if (lastTrackPos.y != curPos.y) {
                // 이동후 위치와 현재 위치 간의 차이 계산
                if (Math.abs(curPos.y - lastTrackPos.y) * speedY * 0.01f > speedY) {
                    if (Math.abs(curPos.y - lastTrackPos.y) * speedY * 0.01f > speedY * 2) {
                        //최대 추터바 곱해주기.. 급격한 변화 방지
                        speedY = speedY * 2;
                    } else {
                        // 추적바 곱해주기
                        speedY = (int) (Math.abs(curPos.y - lastTrackPos.y) * speedY * 0.04f);
                    }
                }

                if (curPos.y > lastTrackPos.y) {
                    if (curPos.y - speedY < lastTrackPos.y) {
                        curPos.y = lastTrackPos.y;
                    } else {
                        curPos.y = curPos.y - speedY;
                    }
                } else if (curPos.y < lastTrackPos.y) {
                    if (curPos.y + speedY > lastTrackPos.y) {
                        curPos.y = lastTrackPos.y;
                    } else {
                        curPos.y = curPos.y + speedY;
                    }
                }
            }


            // 가로 좌표 처리
            if (curPos.x - cropWidth / 2 < 0 || curPos.x + cropWidth / 2 > cameraWidth) { // 경계 벗어남

                // The crop is centered on curPos rather than on the raw target, which is what
                // spreads a jump over several calls; edges clamp as in simpleAutoFraming, with the
                // left edge tested first.
                if (curPos.x - cropWidth / 2 < 0) {
                    result.left = 0;
                    result.right = cropWidth;
                } else if (curPos.x + cropWidth / 2 > cameraWidth) {
                    result.left = cameraWidth - cropWidth;
                    result.right = cameraWidth;
                }
            } else {
                result.left = curPos.x - cropWidth / 2;
                result.right = curPos.x + cropWidth / 2;
            }

            Log.d(TAG, "V2Result1 - " + result.toString());

            // 세로 좌표 처리
            if (curPos.y - cropHeight / 2 < 0 || curPos.y + cropHeight / 2 > cameraHeight) { // 경계 벗어남

                if (curPos.y - cropHeight / 2 < 0) {
                    result.top = 0;
                    result.bottom = cropHeight;
                } else if (curPos.y + cropHeight / 2 > cameraHeight) {
                    result.top = cameraHeight - cropHeight;
                    result.bottom = cameraHeight;
                }
            } else {
                result.top = curPos.y - cropHeight / 2;
                result.bottom = curPos.y + cropHeight / 2;
            }

            Log.d(TAG, "V2Result2 - " + result.toString());

        } else {
            // With no detection yet, the crop sits in the middle: camera 1920x1080 with crop
            // 640x360 gives 640,360,1280,720.
            result.left = (cameraWidth - cropWidth) / 2;
            result.right = (cameraWidth + cropWidth) / 2;
            result.top = (cameraHeight - cropHeight) / 2;
            result.bottom = (cameraHeight + cropHeight) / 2;
        }

        Log.d(TAG, "V2Result3 - " + result.toString());

        return result;
    }

    //////////////////////////////////////////////////////////////////

    static Rect lastRect = new Rect(0, 0, 0, 0);

    /**
     * Records the raw box center with no dead zone, unlike simpleAutoFramingV2; the V3 and V4
     * Result methods apply their own threshold instead. The first call also seeds curPos with the
     * same Point.
     */
    public synchronized static void simpleAutoFramingV3(Rect trackingRect, int speedX, int speedY) {

        // track point
        Point newTrackPos = new Point();
        newTrackPos.x = trackingRect.left + (trackingRect.right - trackingRect.left) / 2;
        newTrackPos.y = trackingRect.top + (trackingRect.bottom - trackingRect.top) / 2;

        lastTrackPos = newTrackPos;

        if (curPos == null) {
            curPos = newTrackPos;
        }
    }


    /**
     * Returns the static lastRect itself, not a copy, so a caller's reference changes on every
     * later V3 or V4 call. An axis is recalculated only after the target drifts more than camera
     * size * critical from curPos (for example 1920 * 0.1 = 192 px), or while lastRect still has
     * top and bottom 0. Otherwise that axis keeps its previous edges.
     */
    public synchronized static Rect simpleAutoFramingV3Result(
            int cameraWidth, int cameraHeight, int cropWidth, int cropHeight, int speedX, int speedY, float critical) {

        // result is scratch space whose edges are copied into lastRect, and lastRect is what gets
        // returned, so the zero edges of an axis that is not recomputed never reach the caller.
        Rect result = new Rect();

        final float CRITICAL_X = critical;
        final float CRITICAL_Y = critical;

        if (lastTrackPos != null) {

            boolean moveX = false;
            boolean moveY = false;
            // Multiplier applied to the step when the gap is large.
            int speedModifier = 4;

            if (curPos == null) {
                curPos = lastTrackPos;
            }

            Log.d(TAG, "SAFV3 - last " + lastTrackPos.toString());
            Log.d(TAG, "SAFV3 - cur " + curPos.toString());
            Log.d(TAG, "SAFV3 - ABS " + Math.abs(lastTrackPos.x - curPos.x));
            Log.d(TAG, "SAFV3 - CRI " + (int) (cameraWidth * CRITICAL_X));

            // Threshold in pixels, truncated to int; for example, cameraWidth 1920 with critical
            // 0.1 gives 192. The test just below compares against the untruncated float product.
            int CRI_X = (int) (CRITICAL_X * cameraWidth);

            if (Math.abs(lastTrackPos.x - curPos.x) > cameraWidth * CRITICAL_X) {

                Log.d(TAG, "SAFV3_X MOVE X");

                // 이동후 위치와 현재 위치 간의 차이 계산
                if (Math.abs(curPos.x - lastTrackPos.x) * speedX * 0.01f > speedX) {
                    // The step is multiplied by 4 only when d * speed * 0.01 > speed * 4, that is
                    // when the gap d exceeds 400 px for a positive speed; otherwise the passed
                    // speed is used as is.
                    if (Math.abs(curPos.x - lastTrackPos.x) * speedX * 0.01f > speedX * speedModifier) {
                        //최대 추터바 곱해주기.. 급격한 변화 방지
                        speedX = speedX * speedModifier;
                    }
                }


                // curPos moves by one step while it stays outside the CRI_X band around the
                // target, and jumps all the way to the target once a step would land inside the
                // band. Example with CRI_X 192, target 1000 and speed 10: curPos 1300 goes to
                // 1290, then down by 10 per call, and at 1200 the next step would give 1190 <
                // 1192, so curPos becomes 1000.
                if (curPos.x > lastTrackPos.x + CRI_X) {
                    if (curPos.x - speedX < lastTrackPos.x + CRI_X) {
                        curPos.x = lastTrackPos.x;
                    } else {
                        curPos.x = curPos.x - speedX;
                    }
                } else if (curPos.x < lastTrackPos.x - CRI_X) {
                    if (curPos.x + speedX > lastTrackPos.x - CRI_X) {
                        curPos.x = lastTrackPos.x;
                    } else {
                        curPos.x = curPos.x + speedX;
                    }
                }

                Log.d(TAG, "SAFV3_X - SPD " + speedX);

                moveX = true;

            }

            // Top and bottom both being 0 marks a lastRect that was never computed, so the first
            // call with a detection fills both axes even without movement.
            if ((lastRect.top == 0 && lastRect.bottom == 0) || moveX == true) {

                // 가로 좌표 처리
                if (curPos.x - cropWidth / 2 < 0 || curPos.x + cropWidth / 2 > cameraWidth) { // 경계 벗어남

                    // When cropWidth is wider than the camera, the left branch wins and the rect
                    // extends past cameraWidth.
                    if (curPos.x - cropWidth / 2 < 0) {
                        result.left = 0;
                        result.right = cropWidth;
                    } else if (curPos.x + cropWidth / 2 > cameraWidth) {
                        result.left = cameraWidth - cropWidth;
                        result.right = cameraWidth;
                    }
                } else {

                    result.left = curPos.x - cropWidth / 2;
                    result.right = curPos.x + cropWidth / 2;
                }

                // Writing into the shared static lastRect is what keeps the frame on this axis
                // until the next threshold crossing.
                lastRect.left = result.left;
                lastRect.right = result.right;

            }

            // The vertical threshold scales with cameraHeight, so with the same critical it is
            // smaller in a landscape frame: 1080 * 0.1 = 108 px against 192 px horizontally.
            if (Math.abs(lastTrackPos.y - curPos.y) > cameraHeight * CRITICAL_Y) {

                Log.d(TAG, "SAFV3_Y MOVE Y");

                int CRI_Y = (int) (CRITICAL_Y * cameraHeight);

                // 이동후 위치와 현재 위치 간의 차이 계산
                if (Math.abs(curPos.y - lastTrackPos.y) * speedY * 0.01f > speedY) {
                    if (Math.abs(curPos.y - lastTrackPos.y) * speedY * 0.01f > speedY * speedModifier) {
                        //최대 추터바 곱해주기.. 급격한 변화 방지
                        speedY = speedY * speedModifier;
                    }
                }

                if (curPos.y > lastTrackPos.y + CRI_Y) {
                    if (curPos.y - speedY < lastTrackPos.y + CRI_Y) {
                        curPos.y = lastTrackPos.y;
                    } else {
                        curPos.y = curPos.y - speedY;
                    }
                } else if (curPos.y < lastTrackPos.y - CRI_Y) {
                    if (curPos.y + speedY > lastTrackPos.y - CRI_Y) {
                        curPos.y = lastTrackPos.y;
                    } else {
                        curPos.y = curPos.y + speedY;
                    }
                }

                Log.d(TAG, "SAFV3_Y - SPD_Y " + speedY);

                moveY = true;
            }

            // Top and bottom use the same keep-or-recompute rule as left and right.
            if ((lastRect.top == 0 && lastRect.bottom == 0) || moveY == true) {
                // 세로 좌표 처리
                if (curPos.y - cropHeight / 2 < 0 || curPos.y + cropHeight / 2 > cameraHeight) { // 경계 벗어남

                    if (curPos.y - cropHeight / 2 < 0) {
                        result.top = 0;
                        result.bottom = cropHeight;
                    } else if (curPos.y + cropHeight / 2 > cameraHeight) {
                        result.top = cameraHeight - cropHeight;
                        result.bottom = cameraHeight;
                    }
                } else {
                    result.top = curPos.y - cropHeight / 2;
                    result.bottom = curPos.y + cropHeight / 2;
                }

                lastRect.top = result.top;
                lastRect.bottom = result.bottom;
            }

        }
        // 가장 첫 세팅값 처리
        else {
            // With no detection, lastRect is rewritten to a centered crop on every call, whatever
            // it held before.
            lastRect.left = (cameraWidth - cropWidth) / 2;
            lastRect.right = (cameraWidth + cropWidth) / 2;
            lastRect.top = (cameraHeight - cropHeight) / 2;
            lastRect.bottom = (cameraHeight + cropHeight) / 2;
        }


        Log.d(TAG, "SAFV3 - Result " + lastRect.toString());

        return lastRect;
    }


    /**
     * Runs the same steps as simpleAutoFramingV3Result on the same static lastTrackPos, curPos and
     * lastRect, and returns that same lastRect object, so calling both in one frame can step
     * curPos twice, and both callers see one rect.
     */
    public synchronized static Rect simpleAutoFramingV4Result(
            int cameraWidth, int cameraHeight, int cropWidth, int cropHeight, int speedX, int speedY, float critical) {

        Rect result = new Rect();

        final float CRITICAL_X = critical;
        final float CRITICAL_Y = critical;

        if (lastTrackPos != null) {

            boolean moveX = false;
            boolean moveY = false;
            int speedModifier = 4;

            if (curPos == null) {
                curPos = lastTrackPos;
            }

            Log.d(TAG, "SAFV3 - last " + lastTrackPos.toString());
            Log.d(TAG, "SAFV3 - cur " + curPos.toString());
            Log.d(TAG, "SAFV3 - ABS " + Math.abs(lastTrackPos.x - curPos.x));
            Log.d(TAG, "SAFV3 - CRI " + (int) (cameraWidth * CRITICAL_X));

            int CRI_X = (int) (CRITICAL_X * cameraWidth);

            // The threshold and step rules match V3; the traced numbers there apply here too.
            if (Math.abs(lastTrackPos.x - curPos.x) > cameraWidth * CRITICAL_X) {

                Log.d(TAG, "SAFV3_X MOVE X");

                // 이동후 위치와 현재 위치 간의 차이 계산
                if (Math.abs(curPos.x - lastTrackPos.x) * speedX * 0.01f > speedX) {
                    if (Math.abs(curPos.x - lastTrackPos.x) * speedX * 0.01f > speedX * speedModifier) {
                        //최대 추터바 곱해주기.. 급격한 변화 방지
                        speedX = speedX * speedModifier;
                    }
                }


                if (curPos.x > lastTrackPos.x + CRI_X) {
                    if (curPos.x - speedX < lastTrackPos.x + CRI_X) {
                        curPos.x = lastTrackPos.x;
                    } else {
                        curPos.x = curPos.x - speedX;
                    }
                } else if (curPos.x < lastTrackPos.x - CRI_X) {
                    if (curPos.x + speedX > lastTrackPos.x - CRI_X) {
                        curPos.x = lastTrackPos.x;
                    } else {
                        curPos.x = curPos.x + speedX;
                    }
                }

                Log.d(TAG, "SAFV3_X - SPD " + speedX);

                moveX = true;

            }

            // A lastRect already filled by a V3 call skips this first-call fill, because both
            // methods share it.
            if ((lastRect.top == 0 && lastRect.bottom == 0) || moveX == true) {

                // 가로 좌표 처리
                if (curPos.x - cropWidth / 2 < 0 || curPos.x + cropWidth / 2 > cameraWidth) { // 경계 벗어남

                    if (curPos.x - cropWidth / 2 < 0) {
                        result.left = 0;
                        result.right = cropWidth;
                    } else if (curPos.x + cropWidth / 2 > cameraWidth) {
                        result.left = cameraWidth - cropWidth;
                        result.right = cameraWidth;
                    }
                } else {

                    result.left = curPos.x - cropWidth / 2;
                    result.right = curPos.x + cropWidth / 2;
                }

                lastRect.left = result.left;
                lastRect.right = result.right;

            }

            if (Math.abs(lastTrackPos.y - curPos.y) > cameraHeight * CRITICAL_Y) {

                Log.d(TAG, "SAFV3_Y MOVE Y");

                int CRI_Y = (int) (CRITICAL_Y * cameraHeight);

                // 이동후 위치와 현재 위치 간의 차이 계산
                if (Math.abs(curPos.y - lastTrackPos.y) * speedY * 0.01f > speedY) {
                    if (Math.abs(curPos.y - lastTrackPos.y) * speedY * 0.01f > speedY * speedModifier) {
                        //최대 추터바 곱해주기.. 급격한 변화 방지
                        speedY = speedY * speedModifier;
                    }
                }

                if (curPos.y > lastTrackPos.y + CRI_Y) {
                    if (curPos.y - speedY < lastTrackPos.y + CRI_Y) {
                        curPos.y = lastTrackPos.y;
                    } else {
                        curPos.y = curPos.y - speedY;
                    }
                } else if (curPos.y < lastTrackPos.y - CRI_Y) {
                    if (curPos.y + speedY > lastTrackPos.y - CRI_Y) {
                        curPos.y = lastTrackPos.y;
                    } else {
                        curPos.y = curPos.y + speedY;
                    }
                }

                Log.d(TAG, "SAFV3_Y - SPD_Y " + speedY);

                moveY = true;
            }

            if ((lastRect.top == 0 && lastRect.bottom == 0) || moveY == true) {
                // 세로 좌표 처리
                if (curPos.y - cropHeight / 2 < 0 || curPos.y + cropHeight / 2 > cameraHeight) { // 경계 벗어남

                    if (curPos.y - cropHeight / 2 < 0) {
                        result.top = 0;
                        result.bottom = cropHeight;
                    } else if (curPos.y + cropHeight / 2 > cameraHeight) {
                        result.top = cameraHeight - cropHeight;
                        result.bottom = cameraHeight;
                    }
                } else {
                    result.top = curPos.y - cropHeight / 2;
                    result.bottom = curPos.y + cropHeight / 2;
                }

                lastRect.top = result.top;
                lastRect.bottom = result.bottom;
            }

        }
        // 가장 첫 세팅값 처리
        else {
            // Centered default, computed as in V3.
            lastRect.left = (cameraWidth - cropWidth) / 2;
            lastRect.right = (cameraWidth + cropWidth) / 2;
            lastRect.top = (cameraHeight - cropHeight) / 2;
            lastRect.bottom = (cameraHeight + cropHeight) / 2;
        }


        Log.d(TAG, "SAFV3 - Result " + lastRect.toString());

        return lastRect;
    }

    //////////////////////////////////////////////////////////////////


    static Rect cropToWBody(Rect fullImageRect, int fullWidth, int fullHeight,
                            float scale) {
        return null;
    }


    /**
     * Per-instance version of the V3 logic. It has its own points and rect, a crop size derived
     * from the first detection, and an anchor (locX, locY) that sets where the target sits inside
     * the crop.
     */
    public static class AutoFrame {

        /**
         * Filled lazily by getInstance; the implicit constructor is public, so separate instances
         * can still be created.
         */
        static AutoFrame instance;

        int camWidth;
        int camHeight;

        int speedX;
        int speedY;

        /**
         * cri is a fraction of the camera size used as the movement threshold. ratio divides the
         * first track height to give the crop height. For the front camera, locX and locY are the
         * fractions of the crop placed left of and above the target center.
         */
        float cri;
        float ratio;
        float locX;
        float locY;

        /**
         * getFrame returns this object itself; clear replaces it with a new Rect, so a reference
         * taken earlier stops updating after clear.
         */
        Rect lastRect = new Rect(0, 0, 0, 0);
        Point lastTrackPos = null;
        Point curPos = null;

        Rect trackRect = null;

        /**
         * While true, the next setTrackResult sizes the crop from its box; clear sets it back to
         * true.
         */
        boolean isFirstTrack = true;

        /**
         * 640x360 holds until the first detection or until clear; after clear and before a
         * detection, the crop is the whole camera.
         */
        int cropWidth = 640;
        int cropHeight = 360;

        /**
         * Stores configuration only and keeps the tracking state, so a new session also needs
         * clear. Call init before clear, because clear copies camWidth and camHeight, which stay 0
         * until init runs.
         */
        public void init(int cameraWidth, int cameraHeight, int speedX, int speedY, float cri, float ratio, float locX, float locY) {
            this.camWidth = cameraWidth;
            this.camHeight = cameraHeight;

            this.speedX = speedX;
            this.speedY = speedY;

            this.cri = cri;
            this.ratio = ratio;

            this.locX = locX;
            this.locY = locY;
        }

        public void clear() {
            this.lastTrackPos = null;
            this.curPos = null;
            this.lastRect = new Rect(0, 0, 0, 0);

            // The full camera size serves as the crop until setTrackResult picks one.
            this.cropHeight = this.camHeight;
            this.cropWidth = this.camWidth;

            this.isFirstTrack = true;
        }

        /**
         * Creates the shared instance on the first call and returns that same one afterwards.
         */
        public static AutoFrame getInstance() {
            if (instance == null) {
                instance = new AutoFrame();
            }
            return instance;
        }

        /**
         * Stores the box center as the new target on each call with no dead zone; only the first
         * call after construction or clear also fixes the crop size.
         */
        public synchronized void setTrackResult(Rect inputRect) {

            Log.d(TAG, "AF_setTrackResult - " + inputRect.toString());

            Point newTrackPos = new Point();
            newTrackPos.x = inputRect.left + (inputRect.right - inputRect.left) / 2;
            newTrackPos.y = inputRect.top + (inputRect.bottom - inputRect.top) / 2;

            lastTrackPos = newTrackPos;

            // The first center seeds curPos as the same Point object; the next call gives
            // lastTrackPos a fresh Point.
            if (curPos == null) {
                curPos = newTrackPos;
            }

            if (isFirstTrack) {
                this.trackRect = inputRect;

                // Crop height is the track height divided by ratio, and the width follows a 16:9
                // shape. Example: height 300 and ratio 0.5 give 600, then (int)(600 / 9 * 16) =
                // 1066, so the crop is 1066x600.
                this.cropHeight = (int) ((this.trackRect.bottom - this.trackRect.top) * (1 / ratio));
                this.cropWidth = (int) (cropHeight / 9f * 16f);
                Log.d("TRACK_SIZE", this.cropWidth + "x" + this.cropHeight);

                // Widths under 640 become 640x360; widths over the camera become the full camera
                // size, which takes the camera's own aspect.
                if (this.cropWidth < 640) {
                    this.cropWidth = 640;
                    this.cropHeight = 360;

                } else if (this.cropWidth > this.camWidth) {
                    this.cropWidth = this.camWidth;
                    this.cropHeight = this.camHeight;
                }

                isFirstTrack = false;
            }
        }

        /**
         * Each call can move curPos one step per axis and rewrites only the axes that crossed the
         * threshold or whose crop size changed, then returns lastRect. With no detection it
         * centers the current crop size.
         */
        public synchronized Rect getFrame(boolean isBackCamera) {

            Log.d(TAG, "AF_getFrame");

            // setTrackResult후 수행하는 메소드이다. 여기 들어오는 시점에서 트래킹 결과가 실제프레임 크기에 맞게 계산됬어야 한다.
            Rect result = new Rect();

            // Steps start from the configured speeds on every call, so a boost never carries over
            // to the next frame.
            int newSpeedX = this.speedX;
            int newSpeedY = this.speedY;

            if (lastTrackPos != null) {

                if (curPos == null) {
                    curPos = lastTrackPos;
                }

                Log.d(TAG, "SAFV3 - CROP_WIDTH : " + cropWidth + " CROP_HEIGHT : " + cropHeight);
                Log.d(TAG, "SAFV3 - 최종위치 " + lastTrackPos.toString());
                Log.d(TAG, "SAFV3 - 현재위치 " + curPos.toString());

                boolean moveX = false;
                boolean moveY = false;

                int CRI_X = (int) (cri * camWidth); // cri 카메라 가로길이의 X%

                // Also entered when the stored width differs from cropWidth, for example right
                // after the first detection resizes the crop; the edges are then recomputed even
                // if the target has not moved past CRI_X.
                if (Math.abs(lastTrackPos.x - curPos.x) > CRI_X || (cropWidth != Math.abs(lastRect.right - lastRect.left))) {

                    Log.d(TAG, "SAFV3 X 축 임계값 초과");

                    int speedModifier = 4;

                    // 이동후 위치와 현재 위치 간의 차이 계산 (X축)
                    float diffX = Math.abs(curPos.x - lastTrackPos.x) * this.speedX * 0.01f;
                    // The step rises to 4 times speedX when the gap exceeds 400 px for a positive
                    // speed: speedX 10 and a 500 px gap give diffX 50 > 40, so the step is 40 px.
                    if (diffX > this.speedX) {
                        if (diffX > this.speedX * speedModifier) {
                            //최대 추터바 곱해주기.. 급격한 변화 방지
                            newSpeedX = this.speedX * speedModifier;
                        }
                    }

                    // Unlike V2 and V3, there is no snap to the target: curPos moves a full step
                    // while outside the CRI_X band, and stops being stepped once the gap is within
                    // CRI_X.
                    if (curPos.x > lastTrackPos.x + CRI_X) {
                        Log.d(TAG, "SAFV3 X 축 우측으로 이동");
                        curPos.x = curPos.x - newSpeedX;
                    } else if (curPos.x < lastTrackPos.x - CRI_X) {
                        Log.d(TAG, "SAFV3 X 축 좌측으로 이동");
                        curPos.x = curPos.x + newSpeedX;
                    }

                    Log.d(TAG, "SAFV3_X - SPD " + newSpeedX + " _______ " + diffX);
                    moveX = true;
                }

                if ((lastRect.top == 0 && lastRect.bottom == 0) || moveX == true) {

                    // The anchor splits the crop around curPos: cropWidth 640 with locX 0.4 gives
                    // aX 256 to the left and bX 384 to the right; the back camera swaps these to
                    // 384 and 256.
                    int aX = (int)(cropWidth * this.locX);
                    int bX = (int)(cropWidth * (1-this.locX));

                    if(isBackCamera ==true){
                        aX = (int)(cropWidth * (1-this.locX));
                        bX = (int)(cropWidth * this.locX);
                    }

                    Log.d(TAG, "SAFV3_M aX - " + aX + " bX - " + bX);


                    // The right edge is tested first and with >=, so a crop that just touches the
                    // right edge is pinned flush there; the left clamp applies only when the right
                    // one does not.
                    if (curPos.x + bX >= this.camWidth) {
                        Log.d(TAG, "SAFV3 X 축이 카메라를 우측을 벗어나 보정처리");
                        result.left = this.camWidth - cropWidth;
                        result.right = this.camWidth;
                    } else {

                        if (curPos.x - aX <= 0) {
                            Log.d(TAG, "SAFV3 X 축이 카메라를 좌측을 벗어나 보정처리");
                            result.left = 0;
                            result.right = cropWidth ;
                        } else {
                            result.left = curPos.x - aX;
                            result.right = curPos.x + bX;
                            Log.d(TAG, "SAFV3 X 축 내부에 존재 curPos.x(" + curPos.x + ") - ax(" + aX + ") - " + result.left);
                        }
                    }

                    Log.d(TAG, "SAFV3 X 축 결과값. left - " + result.left + " right - " + result.right);

                    lastRect.left = result.left;
                    lastRect.right = result.right;

                }

                int CRI_Y = (int) (cri * camHeight);

                // The vertical axis follows the X rules with camHeight, speedY and locY, and locY
                // is not swapped for the back camera.
                if (Math.abs(lastTrackPos.y - curPos.y) > CRI_Y || (cropHeight != Math.abs(lastRect.top - lastRect.bottom))) {

                    Log.d(TAG, "SAFV3 Y 축 임계값 초과");

                    int speedModifier = 4;

                    // 이동후 위치와 현재 위치 간의 차이 계산 (Y축)
                    if (Math.abs(curPos.y - lastTrackPos.y) * this.speedY * 0.01f > this.speedY) {
                        if (Math.abs(curPos.y - lastTrackPos.y) * this.speedY * 0.01f > this.speedY * speedModifier) {
                            //최대 추터바 곱해주기.. 급격한 변화 방지
                            newSpeedY = this.speedY * speedModifier;
                        }
                    }

                    if (curPos.y > lastTrackPos.y + CRI_Y) {
                        Log.d(TAG, "SAFV3 Y 축 하단으로 이동");
                        curPos.y = curPos.y - newSpeedY;
                    } else if (curPos.y < lastTrackPos.y - CRI_Y) {
                        Log.d(TAG, "SAFV3 Y 축 상단으로 이동");
                        curPos.y = curPos.y + newSpeedY;
                    }

                    Log.d(TAG, "SAFV3_Y - SPD " + this.speedY);

                    moveY = true;
                }

                if ((lastRect.top == 0 && lastRect.bottom == 0) || moveY == true) {

                    int aY = (int)(cropHeight * this.locY);
                    int bY = (int)(cropHeight * (1-this.locY));

                    Log.d(TAG, "SAFV3_M aY - " + aY + " bX - " + bY);

                    if (curPos.y + bY >= this.camHeight) {
                        result.top = this.camHeight - cropHeight;
                        result.bottom = this.camHeight;
                    } else {

                        if (curPos.y - aY <= 0) {
                            result.top = 0;
                            result.bottom = cropHeight;
                        } else {
                            result.top = curPos.y - aY;
                            result.bottom = curPos.y + bY;
                        }
                    }

                    lastRect.top = result.top;
                    lastRect.bottom = result.bottom;

                    Log.d(TAG, "SAFV3_M top - " + result.top + " bottom - " + result.bottom);

                }

            } else {
                Log.d(TAG, "SAFV3 - DEFAULT " + this.camWidth+"x"+this.camHeight);
                Log.d(TAG, "SAFV3 - DEFAULT " + this.cropWidth+"x"+this.cropHeight);
                // The centered default uses the current crop size: 640x360 before any clear, or
                // the whole camera after clear, which gives 0,0,camWidth,camHeight.
                lastRect.left = (this.camWidth - cropWidth) / 2;
                lastRect.right = (this.camWidth + cropWidth) / 2;
                lastRect.top = (this.camHeight - cropHeight) / 2;
                lastRect.bottom = (this.camHeight + cropHeight) / 2;
            }

            Log.d(TAG, "SAFV3 - Result " + lastRect.toString());
            Log.d(TAG, "SAFV3 ---------------------------------------------------");

            return lastRect;
        }
    }
}
